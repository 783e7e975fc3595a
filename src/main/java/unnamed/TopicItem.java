/*
 * Holds one topic item on top of BaseInfo: style, title, news id, image URLs, app record, detail
 * URL, extra text, label text and colour, and vote info of type GiftDetail. Setters store values
 * as given, and toString joins them into one line.
 */
package unnamed;

import com.priravan.market.model.AppInfo;

import java.util.List;

/**
 * <p>话题类</p>
 */
public class TopicItem extends BaseInfo {

    private int style;
    private String title;
    private long newsId;// 话题的newsId
    /**
     * The list reference is kept as given, so later edits by the caller show through getImgUrls.
     */
    private List<String> imgUrls;
    private AppInfo appInfo;
    private String topicUrl; // 话题详情页的url
    /**
     * Has a setter but no getter in this class; toString still prints it.
     */
    private String extraInfo;
    private String labelText;
    private String labelColor;
    private GiftDetail voteInfo;

    public void setStyle(int style) {
        this.style = style;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNewsId(long id) {
        this.newsId = id;
    }

    public void setImgUrls(List<String> imgUrls) {
        this.imgUrls = imgUrls;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setTopicUrl(String topicUrl) {
        this.topicUrl = topicUrl;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setLabelText(String labelTxt) {
        this.labelText = labelTxt;
    }

    public void setLabelColor(String labelColor) {
        this.labelColor = labelColor;
    }

    public void setVoteInfo(GiftDetail voteInfo) {
        this.voteInfo = voteInfo;
    }

    public long getNewsId() {
        return newsId;
    }

    public int getStyle() {
        return style;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getImgUrls() {
        return imgUrls;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public String getTopicUrl() {
        return topicUrl;
    }

    public String getLabelText() {
        return labelText;
    }

    public String getLabelColor() {
        return labelColor;
    }

    public GiftDetail getVoteInfo() {
        return voteInfo;
    }

    @Override
    public String toString() {
        // Null fields print as null through string concatenation, except voteInfo, which prints as
        // an empty string because its toString is only called when it is set.
        return "id" + newsId + ",style=" + style + ",title=" + title + ",imgUrls=" + imgUrls + ",appInfo=" + appInfo
                + ",topicUrl=" + topicUrl + ",extraInfo=" + extraInfo + ",labelTxt=" + labelText + ",labelColor="
                + labelColor + ",voteInfo=" + (voteInfo == null ? "" : voteInfo.toString());
    }

}
