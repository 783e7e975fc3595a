/*
 * Fetches a page of subjects, optionally for one category, and fills up to three caller lists.
 * Subjects come from "DATA", and banners come from "BANNER" through the shared banner loader. Each
 * parsed subject is checked against the local preview-comment record, which sets its featured flag
 * and keeps its timestamp from moving backwards. The cache key includes the category and protocol
 * version, and the request is marked for resending.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.SubjectInfoNew;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectListDiscovery extends ProtocolRequest {

    public SubjectListDiscovery(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject request, Object[] pn)
            throws JSONException {
        // pn[0] and pn[1] are the start index and page size, and a third entry adds the category.
        // A null pn yields a null body.
        if (null != pn) {
            request.put("LIST_INDEX_START", pn[0]);
            request.put("LIST_INDEX_SIZE", pn[1]);// 期望获取的条目数量
            if (pn.length >= 3) {
                request.put("CATEGORY_ID", pn[2]);// 分类值
            }
            return request;
        } else {
            return null;
        }
    }

    /**
     * Maps one positional array to a SubjectInfoNew. Null input gives null, and a short array
     * leaves the missing fields at the opt defaults of 0 or an empty string.
     */
    public static SubjectInfoNew parseSubjectInfo(JSONArray array) {
        if (array == null) {
            return null;
        }
        SubjectInfoNew info = new SubjectInfoNew();
        info.setType7(array.optInt(0));
        info.setId(array.optLong(1));
        info.setTitle(array.optString(2));
        info.setIcon(array.optString(3));
        info.setBanner(array.optString(4));
        info.setDetailUrl(array.optString(5));
        info.setLink(array.optString(6));
        // Field 7 should be an integer string; a non-numeric, empty or missing value gives 0.
        info.setEndTime(array.optInt(7, 0));
        info.setTag(array.optString(8));
        info.setCount(array.optInt(9));
        info.setSummary(array.optString(10));
        return info;
    }

    @Override
    protected int parseResponseBody(int status, JSONObject response,
            Object[] output) throws JSONException {
        if (status == 200 && response != null) {
            if (output != null && output.length >= 1) {
                List<SubjectInfoNew> list = (List<SubjectInfoNew>) output[0];
                // Cleared before DATA is read, so a reply with empty DATA leaves an empty list.
                list.clear();
                // getString throws JSONException when DATA is missing.
                String data = response.getString("DATA");
                if (!StringUtils.isEmpty(data) && list != null) {
                    JSONArray array = new JSONArray(data);
                    for (int i = 0; i < array.length(); i++) {
                        // getJSONArray throws if any element is not an array, ending the parse.
                        JSONArray subArr = array.getJSONArray(i);
                        SubjectInfoNew subjectInfo = parseSubjectInfo(subArr);
                        if (null != subjectInfo) {
                            FeedKeyInfo feedKeyInfo = new FeedKeyInfo();
                            feedKeyInfo.setAppId(subjectInfo.getId());
                            feedKeyInfo.setPkgName(subjectInfo.getType7() + "");
                            feedKeyInfo
                                    .setType(1);
                            // 获取预览留言信息缓存的结果
                            FeedKeyInfo keyInfo = PreviewCommentManager.getInstance(mContext).findRecord(feedKeyInfo);
                            if (null == keyInfo) {//本地数据库中无留言
                                subjectInfo.setFeatured(false);
                            } else {
                                subjectInfo.setFeatured(true);
                                // For example, 150 against a stored 100 saves 150, while 90
                                // against a stored 100 resets the subject to 100.
                                if (subjectInfo.getEndTime() > keyInfo.getTime()) {
                                    //内容有更新
                                    keyInfo.setTime(subjectInfo.getEndTime());
                                    // 将更新状态保存
                                    PreviewCommentManager.getInstance(mContext).saveRecord(keyInfo);
                                } else {//时间没有更新，则采用之前获取到的时间
                                    subjectInfo.setEndTime(keyInfo.getTime());
                                }
                            }
                            list.add(subjectInfo);
                        }
                    }
                    // Metadata is recorded once for the whole list under DATA.
                    putListMeta(list, new String[] { "DATA" });
                }
            }
            // The second slot is the banner list. It is cleared whenever present, even if the
            // reply has no BANNER.
            if (output != null && output.length >= 2) {
                List output1 = (List) output[1];
                output1.clear();// 清空输出列表
                if (response.has("BANNER")) {
                    String bannerData = response.getString("BANNER");

                    if (!StringUtils.isEmpty(bannerData) && output1 != null) {
                        List output2 = null;
                        // The optional third list is filled only if output[2] is a List, and it is
                        // cleared first.
                        if (output.length >= 3 && (output[2] instanceof List)) {
                            output2 = (List) output[2];
                            output2.clear();
                        }
                        // Passes the reply's CACHE_EXPIRED_RES flag to the banner loader, where a
                        // missing flag counts as false.
                        BannerListRequest.loadBannersFor(this, bannerData,output1,output2,false, null, mContext, response.optBoolean("CACHE_EXPIRED_RES"), 0);

                    }

                }
            }
        }
        return status;
    }

    @Override
    protected String buildKey(Object... pn) {
        StringBuilder sb = new StringBuilder().append(getProtocolKey());
        // The key uses the input field, not pn. Category 5 at version 3 gives
        // "SUBJECT_LIST_DISCOVERY5_v3", and no category gives "SUBJECT_LIST_DISCOVERY_v3".
        sb.append(input != null && input.length > 2 ? input[2] : "");
        sb.append("_v").append(getVersion());
        return sb.toString();
    }

    @Override
    public String getProtocolKey() {
        return "SUBJECT_LIST_DISCOVERY";
    }

    @Override
    protected int getVersion() {
        return 3;
    }

    @Override
    protected boolean shouldResend() {
        return true;
    }
}
