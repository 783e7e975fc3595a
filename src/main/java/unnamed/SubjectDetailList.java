/*
 * Requests one page of a subject's detail content and turns the reply into display items. Building
 * the request stores the subject ID in a field, and parsing later stamps that ID onto every parsed
 * app. Parsing has two modes, chosen by the type of output slot 0. A StringBuilder receives the
 * raw reply JSON. A SubjectCommentList receives app items, text and image items split out of the
 * XML-like "COMPOUND_TEXT", and a background image URL that is stored in preferences. Both modes
 * then update the subject's fields and its featured flag against a local preview-comment record.
 */
package unnamed;

import android.content.Context;
import android.util.Xml;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.SubjectDetailCommentInfo;
import com.priravan.market.model.SubjectInfoNew;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SubjectDetailList extends ProtocolRequest {
    /**
     * Reused across replaceSrc3g calls and emptied at the start of each one.
     */
    private StringBuffer buffer=new StringBuffer();
    private Matcher matcher;
    /**
     * Matches the literal text "3gsrc" anywhere in the content.
     */
    private static Pattern src3gPattern = Pattern.compile("3gsrc");
    /**
     * Written by buildRequestBody and read by parseResponseBody, so the request must be built
     * before its reply is parsed. It starts at 0.
     */
    private long subjectId;
    public SubjectDetailList(Context context) {
        // Delegates with a null thread name.
        this(context, null);
    }
    public SubjectDetailList(Context context, String threadName) {
        super(context, threadName);
    }
    @Override
    protected JSONObject buildRequestBody(JSONObject request, Object[] pn)
            throws JSONException {
        if (null != request) {
            /**
             * Object[] pn:
             * 0. type:int , 获取数据的开始条目的索引
             * 1. type:int , 获取的条目的数量
             * 2. type:long , 专题的ID
             * 3. type:int , 专题的列表源标识
             * 4. type:int, 列表源位置
             * 5. 可选，专题类型
             */
            if (pn != null && pn.length >= 3) {
                request.put("LIST_INDEX_START", pn[0]);
                request.put("LIST_INDEX_SIZE", pn[1]);// 期望获取的条目数量
                // Only a boxed Long is accepted. An Integer ID such as 42 is ignored, and the
                // request carries whatever ID was stored before.
                if (pn[2] != null && pn[2] instanceof Long) {
                    subjectId = (Long) pn[2];
                }
                request.put("SUBJECT_ID", subjectId);
                request.put("TYPE", pn[3]);
                request.put("SRC_POSITION", (Integer) pn[4]);
                // An optional sixth entry adds the subject type only when present.
                if (pn.length >= 6) {
                    request.put("SUBJECT_TYPE", pn[5]);
                }
            }
            return request;
        } else {
            // A null request yields a null body.
            return null;
        }
    }

    @Override
    protected int parseResponseBody(int status, JSONObject response, Object[] pn)
            throws JSONException {
        // 根据返回数据解析数据
        /**
         * Object[] pn: 0. type: StringBuilder 或 SubjectCommentList, 输出对象
         * 1. type : SubjectInfoNew, 仅当0为StringBuilder时使用
         */
        if (response != null && status == 200 && pn != null) {
            // Raw mode appends the full reply text, and pn[1] must then be the SubjectInfoNew to
            // update. It returns without building any items.
            if (pn[0] instanceof StringBuilder) {
                ((StringBuilder) pn[0]).append(response.toString());
                updateSubjectInfo(response,
                        (SubjectInfoNew) pn[1]);
                return status;
            }
            if (pn[0] instanceof SubjectCommentList) {
                // getString throws JSONException when DATA is missing, so a 200 reply without DATA
                // fails in list mode.
                String data = response.getString("DATA");
                SubjectCommentList mList = (SubjectCommentList) pn[0];

                if (!StringUtils.isEmpty(data)) {

                    JSONArray dataList = new JSONArray(data);
                    // Items keep server order. A TYPE 1 element adds one item per app, a TYPE 2
                    // element adds text and image items in document order, and a TYPE 3 element
                    // adds no item but stores the background image URL. Other types are ignored.
                    for (int k = 0; k < dataList.length(); k++) {
                        JSONObject item = dataList.getJSONObject(k);
                        int type = item.optInt("TYPE");//1 是应用列表 2 是VIEW文字描述的内容 3 是配图。
                        if (type == 1) {// app list
                             JSONArray infoList=item.getJSONArray("INFO");
                             List<AppInfo> appInfoList=new ArrayList<AppInfo>();
                             for (int j = 0; j < infoList.length(); j++) {
                                 SubjectDetailCommentInfo commentInfo = new SubjectDetailCommentInfo();
                                 // Style 1 marks an app item, while text and image items use style
                                 // 2.
                                 commentInfo.setStyle(1);
                                 JSONArray jsonArray=infoList.getJSONArray(j);
                                 AppInfo apk = BannerListRequest.parseAppInfo(jsonArray);
                                 apk.setSubjectId(subjectId);
                                 commentInfo.setAppInfo(apk);
                                 appInfoList.add(apk);
                                 mList.add(commentInfo);
                            }
                             // The metadata path uses the element index, so element 2 gives
                             // DATA/2/INFO.
                             putListMeta(appInfoList, new String[]{"DATA", String.valueOf(k), "INFO"});
                        } else if (type == 2) {// view List
                            String content = item.getString("COMPOUND_TEXT");
                            parseImageComments(content,
                                    (SubjectCommentList) pn[0]);
                        }else if(type==3){//智能配图的详细信息
                            JSONObject obj=item.getJSONObject("INFO");
                            if(null!=obj){
                                //背景图片信息
                                AppPrefs2.getInstance(mContext).setSubjectDetailImgUrl(obj.optString("IMAGE_URL"));
                            }
                        }
                    }
                }
                // Runs even when DATA is empty, so the subject fields still refresh.
                updateSubjectInfo(response,
                        mList.getSubjectInfo());
            }
        }
        return status;
    }

    /**
     * 更新SubjectInfoNew
     */
    private void updateSubjectInfo(JSONObject aInfoJson,
            SubjectInfoNew subjectInfoNew) {
        // Copies reply fields onto the subject as mapped here, then looks up the local
        // preview-comment record keyed by subject ID, the type7 value as package name and record
        // type 1.
        if (null != subjectInfoNew && null != aInfoJson) {
            subjectInfoNew.setDetailUrl(aInfoJson.optString("UPDATE_TIME"));
            subjectInfoNew.setLink(aInfoJson.optString("VIEW_CNT"));
            subjectInfoNew.setEndTime(aInfoJson.optLong("LIKE_CNT"));
            subjectInfoNew.setSummary(aInfoJson.optString("SUBJECT_DESC"));
            subjectInfoNew.setCount(aInfoJson.optInt("COMMENT_CNT"));
            //获取是否有留言可供预览的标识
            FeedKeyInfo feedKeyInfo = new FeedKeyInfo();
            feedKeyInfo.setAppId(subjectInfoNew.getId());
            feedKeyInfo.setPkgName(subjectInfoNew.getType7()+"");
            feedKeyInfo.setType(1);
            feedKeyInfo.setTime(subjectInfoNew.getEndTime());
            FeedKeyInfo keyInfo=PreviewCommentManager.getInstance(mContext).findRecord(feedKeyInfo);
            // Without a local record the subject is not featured and nothing is saved.
            if(null==keyInfo){//本地数据库中无留言
                subjectInfoNew.setFeatured(false);
            }else{
                subjectInfoNew.setFeatured(true);
                // For example, an end time of 150 against a stored 100 saves 150 to the record. An
                // end time of 90 against a stored 100 resets the subject to 100, so the value kept
                // never moves backwards.
                if (subjectInfoNew.getEndTime() > keyInfo.getTime()) {
                    //内容有更新
                    keyInfo.setTime(subjectInfoNew.getEndTime());
                    //将更新状态保存到数据库
                    PreviewCommentManager.getInstance(mContext).saveRecord(keyInfo);
                }else{//时间没有更新，则保持之前获取到的时间
                    subjectInfoNew.setEndTime(keyInfo.getTime());
                }
            }


        }
    }

    @Override
    public String getProtocolKey() {
        return "SUBJECT_DETAIL_LIST_DISCOVERY";
    }

    @Override
    protected int getVersion() {
        return 31;
    }

    /**
     * Parses the fragment as a single XML document. Each non-blank text node becomes a text item,
     * and each img element becomes an image item, in document order.
     */
    private void parseImageComments(String htmlTxt,
            SubjectCommentList list) {
        XmlPullParser parser = Xml.newPullParser();
        htmlTxt = replaceSrc3g(htmlTxt);
        // The wrapper element lets a fragment with several top-level tags, or with leading text,
        // parse as one well-formed document.
        String content = "<xml>" + htmlTxt.trim() + "</xml>";
        StringReader reader = new StringReader(content);
        PositionInfo imageInfo = null;
        try {
            parser.setInput(reader);
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if ("img".equals(parser.getName())) {
                        imageInfo = new PositionInfo();
                        // Width goes into position and height into total. A missing or non-numeric
                        // attribute throws NumberFormatException, which these catch blocks do not
                        // handle.
                        imageInfo.setPosition(Integer.parseInt(parser.getAttributeValue(null, "width")));
                        imageInfo.setTotal(Integer.parseInt(parser.getAttributeValue(null, "height")));
                        imageInfo.setTitle(parser.getAttributeValue(null, "src"));
                        // Read under the name src3g because replaceSrc3g renamed 3gsrc, and an XML
                        // attribute name may not start with a digit.
                        imageInfo.setSubtitle(parser.getAttributeValue(null, "src3g"));
                        imageInfo.setTypeCode(20);
                    }
                    break;
                case XmlPullParser.TEXT:
                    // Whitespace-only text between tags is dropped after trimming.
                    String text = parser.getText().trim();
                    if (!StringUtils.isEmpty(text)) {
                        TitledInfo titlnfo = new TitledInfo();
                        titlnfo.setTitle(text);
                        titlnfo.setTypeCode(19);
                        SubjectDetailCommentInfo info = new SubjectDetailCommentInfo();
                        info.setStyle(2);
                        info.setDetailInfo(titlnfo);
                        list.add(info);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // The image item is added at the closing tag. A self-closing img also reports
                    // END_TAG, so both forms produce an item.
                    if ("img".equals(parser.getName())) {
                        SubjectDetailCommentInfo info = new SubjectDetailCommentInfo();
                        info.setStyle(2);
                        info.setDetailInfo(imageInfo);
                        list.add(info);
                    }
                    break;
                }
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            // On malformed input parsing stops here, and items already added stay in the list.
            Logger.logError(e);
        } catch (IOException e) {
            Logger.logError(e);
        }
    }

    /**
     * 将3gsrc替换为src3g
     */
    private String replaceSrc3g(String src) {
        // Empties the reused buffer so text from the previous call does not carry over.
        buffer.delete(0,buffer.length());//清空内容
        matcher = src3gPattern.matcher(src);
        // For example, "a 3gsrc=x" becomes "a src3g=x".
        while (matcher.find()) {
            matcher.appendReplacement(buffer, "src3g");
        }
        matcher.appendTail(buffer);
        return buffer.toString();
    }
}
