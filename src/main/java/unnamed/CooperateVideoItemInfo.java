/*
 * Extends the app item record with a card style and a set of video type, state and mark fields,
 * all kept as plain properties. It declares its own private imageUrl, separate from the inherited
 * one. getCardImageUrl and setCardImageUrl reach only this copy, while the inherited getImageUrl
 * still returns AppItemInfo's value.
 */
package unnamed;

/**
 * cooperation video unit
 */
public class CooperateVideoItemInfo extends AppItemInfo {

	/** card type */
	private int style;

	/** card image url */
	private String imageUrl;

	/** video display type */
	private int videoType;

	/** video display text */
	private String videoTypeText;

	/** video display icon */
	private String videoTypeUrl;

	/** video state */
	private int videoState;

	/** video state text */
	private String videoStateTxt;

	/** video state icon */
	private String videoStateUrl;

	/** video mark */
	private String videoMark;

	public String getCardImageUrl() {
		return imageUrl;
	}

	public String getVideoMark() {
		return videoMark;
	}

	public int getStyle() {
		return style;
	}

	public String getVideoTypeUrl() {
		return videoTypeUrl;
	}

	public String getVideoStateUrl() {
		return videoStateUrl;
	}

	public void setVideoTypeUrl(String videoTypeUrl) {
		this.videoTypeUrl = videoTypeUrl;
	}

	public void setVideoStateUrl(String videoStateUrl) {
		this.videoStateUrl = videoStateUrl;
	}

	public void setCardImageUrl(String cardImageUrl) {
		this.imageUrl = cardImageUrl;
	}

	public void setVideoType(int videoType) {
		this.videoType = videoType;
	}

	public void setVideoTypeText(String videoTypeText) {
		this.videoTypeText = videoTypeText;
	}

	public void setVideoState(int videoState) {
		this.videoState = videoState;
	}

	/**
	 * Stores into videoStateTxt. This class reads that field, videoType and videoTypeText back
	 * only in toString.
	 */
	public void setVideoStateText(String videoStateText) {
		this.videoStateTxt = videoStateText;
	}

	public void setVideoMark(String videoMark) {
		this.videoMark = videoMark;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("CooperateVideoItemInfo [");
		sb.append("mImageUrl=");
		sb.append(imageUrl);
		sb.append(", mVideoTypeText=");
		sb.append(videoTypeText);
		sb.append(", mVideoType=");
		sb.append(videoType);
		sb.append(", mVideoTypeUrl=");
		sb.append(videoTypeUrl);
		sb.append(", mVideoState=");
		sb.append(videoState);
		sb.append(", mVideoStateUrl=");
		sb.append(videoStateUrl);
		sb.append(", mVideoStateTxt=");
		sb.append(videoStateTxt);
		sb.append(", mVideoMark=");
		sb.append(videoMark);
		sb.append(", mStyle=");
		sb.append(style);
		sb.append("]");
		return sb.toString();
	}
}
