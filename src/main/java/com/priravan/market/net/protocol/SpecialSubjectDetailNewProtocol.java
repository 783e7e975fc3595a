/*
 * Loads a subject detail page and its content blocks. The request sends the paging start and size,
 * subject id, comment type, source position and, optionally, subject type. The reply is handled in
 * one of two modes chosen by params[0]. A StringBuilder receives the raw reply text, and only the
 * summary is parsed. A SubjectDetailCommentGroupInfo receives typed entries built from DATA: app
 * rows, compound text parsed as XML into image and text banners, and an image URL stored in
 * DataPrefBranch. In both modes parseSubjectInfo fills the summary and reconciles the like count
 * with HighOpinionManager.
 */
package com.priravan.market.net.protocol;

import android.content.Context;
import android.util.Xml;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.control.HighOpinionManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerImageInfo;
import com.priravan.market.model.BannerTextInfo;
import com.priravan.market.model.HighOpinionInfo;
import com.priravan.market.model.SubjectDetailCommentGroupInfo;
import com.priravan.market.model.SubjectDetailCommentInfo;
import com.priravan.market.model.SubjectInfoNew;
import com.priravan.market.persist.DataPrefBranch;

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

public class SpecialSubjectDetailNewProtocol extends JSONProtocol {

    /**
     * The attribute name as it arrives in compound text. It is replaced by SRC3G before XML
     * parsing, because an XML name may not begin with a digit.
     */
    private static final String REGEX = "3gsrc";
    private static final String SRC3G = "src3g";

    /**************************** For Request *********************************/
    public static final String REQUEST_KEY = "SUBJECT_DETAIL_LIST_DISCOVERY";
    
    /** 请求段标识 */
    public static final String REQUEST_LIST_INDEX_START = "LIST_INDEX_START";
    
    /** 请求条目数 */
    public static final String REQUEST_LIST_INDEX_SIZE = "LIST_INDEX_SIZE";

    /** 详情Id */
    public static final String REQUEST_SUBJECT_ID = "SUBJECT_ID";

    /** 栏目类型 */
    public static final String SUBJECT_TYPE = "SUBJECT_TYPE";

    /** 评论类型 */
    public static final String TYPE = "TYPE";
    
    
    /******************************** For Response ********************************/
    
    /**评论集合*/
    public static final String RESPONSE_INFO = "INFO";
    
    /**详情说明*/
    public static final String RESPONSE_SUBJECT_DESC = "SUBJECT_DESC";
    
    /**复合型字符串*/
    public static final String RESPONSE_COMPOUND_TEXT = "COMPOUND_TEXT";
    
    /**更新时间*/
    public static final String RESPONSE_UPDATE_TIME = "UPDATE_TIME";
    
    /**浏览总数*/
    public static final String RESPONSE_VIEW_CNT = "VIEW_CNT";
    
    /**喜欢总数*/
    public static final String RESPONSE_LIKE_CNT = "LIKE_CNT";
    
    /**图片*/
    public static final String RESPONSE_IMAGE_URL = "IMAGE_URL";
    
    public static final String RESPONSE_COMMENT_CNT = "COMMENT_CNT";
    /******************************** Other ****************************************/
    
    public static final String TAG = "SpecialSubjectDetailNewProtocol";
    
    /**
     * Reassigned on every modifyUnStandard call to a new matcher over that call's input.
     */
    private Matcher matcher;

    /**
     * Remembered from the request so that each app parsed from the reply can be tagged with the
     * subject id. It keeps its previous value when params[2] is not a Long.
     */
    private long mSubjectId;

    public SpecialSubjectDetailNewProtocol(Context context) {
        this(context, null);
    }

    public SpecialSubjectDetailNewProtocol(Context context, String userKey) {
        super(context, userKey);
    }
    
    
    @Override
    protected JSONObject onMakeRequest(JSONObject jo, Object[] params) throws JSONException {
        if (jo == null) {
            return null;
        }
        // With fewer than three params nothing is added. Once this branch runs, params[3] and
        // params[4] are read too, so callers must pass at least five values, and params[4] must be
        // an Integer.
        if (params != null && params.length >= 3) {
            jo.put(REQUEST_LIST_INDEX_START, params[0]);
            jo.put(REQUEST_LIST_INDEX_SIZE, params[1]);
            
            if (params[2] != null && (params[2] instanceof Long)) {
                mSubjectId = ((Long)params[2]).longValue();
            }
            jo.put(REQUEST_SUBJECT_ID, mSubjectId);
            jo.put(TYPE, params[3]);
            jo.put("SRC_POSITION", (Integer)params[4]);
            // The subject type is an optional sixth param.
            if (params.length >= 6) {
				jo.put(SUBJECT_TYPE, params[5]);
			}
        }
        return jo;
    }
    
    @Override
    protected int onParseResponse(int errCode, JSONObject jo, Object[] params) throws JSONException {
        // A null reply, a non-200 status or null params returns the code without touching any
        // output.
        if (jo == null || errCode != 200 || params == null) {
            return errCode;
        }
        // In this mode params[1] must be a SubjectInfoNew, or null, in which case parseSubjectInfo
        // returns at once.
        if (params[0] instanceof StringBuilder) {
            ((StringBuilder)params[0]).append(jo.toString());
            parseSubjectInfo(jo, (SubjectInfoNew)params[1]);
            return errCode;
        } else if (params[0] instanceof SubjectDetailCommentGroupInfo) {
            // getString throws JSONException when DATA is absent, unlike the opt calls used
            // elsewhere.
            String infoStr = jo.getString("DATA");
            SubjectDetailCommentGroupInfo output = (SubjectDetailCommentGroupInfo)params[0];
            if (!StringUtils.isEmpty(infoStr)) {
                JSONArray infoJa = new JSONArray(infoStr);
                for (int i = 0; i < infoJa.length(); i++) {
                    JSONObject infoJo = infoJa.getJSONObject(i);
                    // Block types: 1 is a list of apps, 2 is compound text, 3 is an image. Other
                    // values are skipped, and optInt gives 0 when TYPE is missing, so such a block
                    // is skipped too.
                    int type = infoJo.optInt(TYPE);
                    if (type == 1) {
                        JSONArray appInfoJa = infoJo.getJSONArray(RESPONSE_INFO);
                        List<AppInfo> list = new ArrayList<AppInfo>();
                        for (int j = 0; j < appInfoJa.length(); j++) {
                            SubjectDetailCommentInfo info = new SubjectDetailCommentInfo();
                            info.setTypeInfo(1);
                            // Each app is both wrapped as a display entry and collected into list.
                            // The list is then bound under the path DATA, block index, INFO; for
                            // example, the third block binds under "DATA", "2", "INFO".
                            AppInfo appInfo = AppListProtocol.parseOneAppInfoCom(appInfoJa.getJSONArray(j));
                            appInfo.setSubjectId(mSubjectId);
                            info.setAppInfo(appInfo);
                            list.add(appInfo);
                            output.addInfo(info);
                        }
                        bindDataByPath(list, "DATA", String.valueOf(i), RESPONSE_INFO);
                    }  else if (type == 2) {
                       String str = infoJo.getString(RESPONSE_COMPOUND_TEXT);
                       parseComplexStr(str, output);
                    } else if (type == 3) {
                        // Only the image URL is kept, and it goes to DataPrefBranch rather than to
                        // output. A later type-3 block overwrites an earlier one's URL.
                        JSONObject imgObj = infoJo.getJSONObject("INFO");
                        if (imgObj != null) {
                            String url = imgObj.optString("IMAGE_URL");
                            DataPrefBranch dpb = DataPrefBranch.getInstance(mContext);
                            dpb.setSubjectDetailImgUrl(url);
                        }
                    }
                }
            }
            // The summary is parsed after the blocks, into the group's own subject info.
            parseSubjectInfo(jo, output.getSubjectInfo());
        }
        return errCode;
    }
    
    /** 解析新/老栏目简介 */
    private void parseSubjectInfo(JSONObject jo, SubjectInfoNew input) {
        if (input == null || jo == null) {
            return;
        }
        // Absent fields fall back to an empty string or 0.
        input.setSubModifyDate(jo.optString(RESPONSE_UPDATE_TIME));
        input.setSubReadTotal(jo.optString(RESPONSE_VIEW_CNT));
        input.setSubApproveTotal(jo.optLong(RESPONSE_LIKE_CNT));
        input.setSubjectDesc(jo.optString(RESPONSE_SUBJECT_DESC));
        input.setSubCommentNum(jo.optInt(RESPONSE_COMMENT_CNT));
        // 总赞数及好评与否
        HighOpinionInfo hoi = new HighOpinionInfo();
        hoi.setId(input.getSubId());
        hoi.setPkg(input.getSubType() + "");
        hoi.setType(1);
        hoi.setCount(input.getSubApproveTotal());
        // A null result sets good to false. Otherwise good is true and the larger count wins: a
        // higher server count is written back through updateHighOpinion, and a lower one is
        // replaced by the returned record's count. For example, server 10 against record 12 shows
        // 12.
        hoi = HighOpinionManager.getInstance(mContext).isHighOpinion(hoi);
        if (hoi == null) {
            input.setGood(false);
        } else {
            input.setGood(true);
            if (input.getSubApproveTotal() > hoi.getCount()) {
                hoi.setCount(input.getSubApproveTotal());
                HighOpinionManager.getInstance(mContext).updateHighOpinion(hoi);
            } else {
                input.setSubApproveTotal(hoi.getCount());
            }
        }
    }
    
    private void parseComplexStr(String str, SubjectDetailCommentGroupInfo info) {
        // Turns compound text into ordered entries and appends them to info in document order.
        // Each img element becomes an image banner (type 20) and each non-blank text run a text
        // banner (type 19), both wrapped with typeInfo 2.
        XmlPullParser xml = Xml.newPullParser();
        str = modifyUnStandard(str);
        // Wrapping the text in one root element lets a fragment with several top-level tags, or
        // with leading text, parse as a single document.
        str = "<xml>" + str.trim() + "</xml>";
        StringReader sr = new StringReader(str);
        try {
            xml.setInput(sr);
            int eventType = xml.getEventType();
            BannerImageInfo bii = null;
            SubjectDetailCommentInfo sdci = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("img".equals(xml.getName())) {
                        bii = new BannerImageInfo();
                        // A missing or non-numeric width or height leaves that size 0.
                        bii.setImageW(StringUtils.parseInt(xml.getAttributeValue(null, "width")));
                        bii.setImageH(StringUtils.parseInt(xml.getAttributeValue(null, "height")));
                        bii.setImageWifiUrl(xml.getAttributeValue(null, "src"));
                        bii.setImage3GURL(xml.getAttributeValue(null, SRC3G));
                        bii.setType(20);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // The image entry is added at the img end tag, using the BannerImageInfo built
                    // at its start tag. A self-closing img still produces both events.
                    if ("img".equals(xml.getName())) {
                        sdci = new SubjectDetailCommentInfo();
                        sdci.setTypeInfo(2);
                        sdci.setBannerInfo(bii);
                        info.addInfo(sdci);
                    }
                    break;
                case XmlPullParser.TEXT:
                    // Whitespace-only text between tags is dropped after trimming.
                    String text = xml.getText().trim();
                    if (!StringUtils.isEmpty(text)) {
                        BannerTextInfo bti = new BannerTextInfo();
                        bti.setDescription(text);
                        bti.setType(19);
                        sdci = new SubjectDetailCommentInfo();
                        sdci.setTypeInfo(2);
                        sdci.setBannerInfo(bti);
                        info.addInfo(sdci);
                    }
                    break;
                default:
                    break;
                }
                eventType = xml.next();
            }
        } catch (XmlPullParserException e) {
            // A parse error ends the loop, and entries already added to info stay there.
            LogUtils.e(e);
        } catch (IOException e) {
            LogUtils.e(e);
        }
    }
    
    /**
     * A scratch buffer reused by modifyUnStandard and cleared at the start of each call.
     */
    private StringBuffer buffer = new StringBuffer();

    private static Pattern pattern = Pattern.compile(REGEX);

    /**
     * 将3gsrc替换成src3g
     */
    private String modifyUnStandard(String result) {
        // This is a plain substring match, so every occurrence is replaced, including inside text.
        // For example, <img 3gsrc="a"/> becomes <img src3g="a"/>.
        buffer.delete(0, buffer.length());
        matcher = pattern.matcher(result);
        while (matcher.find()) {
            matcher.appendReplacement(buffer, SRC3G);
        }
        matcher.appendTail(buffer);
        return buffer.toString();
    }

    @Override
    public String getKey() {
        return REQUEST_KEY;
    }
    
    @Override
    protected int getVersion() {
        return 31;
    }
}
