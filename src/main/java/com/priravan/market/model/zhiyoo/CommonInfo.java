/*
 * Holds one post entry for a list view, including optional two-sided vote data, and carries it
 * across Android Parcels. Serialization lets ViewTypeInfo write and read its own state first, then
 * writes this class's fields in a fixed order that the Parcel constructor reads back in exactly
 * the same order, with CREATOR as the entry point for unmarshalling. A few getters normalize on
 * read: empty view and reply counts become "0", and negative vote counts become 0. Two static
 * factories build minimal entries that carry only an id, a title and a post URL taken from other
 * model types.
 */
package com.priravan.market.model.zhiyoo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

import unnamed.StringUtils;
import unnamed.TopicItem;

/**
 * 知游圈博文信息对象
 */
public class CommonInfo extends ViewTypeInfo implements Parcelable {
	private long infoId;
	private String imageUrl;
	private String title;
	private String content;
	private String author;
	private String authorId;
	private String date;
	private String viewCount;
	private String identifyIcon;
	private String comment;
	private String postUrl;
	private long[] permissions;
	private long commentId;
	private String rightMarkIcon;
	private int columnId;
	private String columnName;

	private String subTitle;
	private String leftMarkText;
	private String leftMarkColor;
	private String rightMarkText;
	private List<String> imageUrls;// 图片数组
	private String avatarUrl;// 头像
	private String replyCount;// 回复数量
	private boolean isVotePost;
	private String voteDesc;
	/**
	 * Each vote side has an id, a title and a count, and the two sides are kept as separate left
	 * and right fields. The counts may be stored negative, which their getters clamp to zero.
	 */
	private int voteLeftId;
	private String voteLeftTitle;
	private int voteLeftCount;
	private int voteRightId;
	private String voteRightTitle;
	private int voteRightCount;
	private int voteState;

	public long getInfoId() {
		return infoId;
	}

	public void setInfoId(long infoId) {
		this.infoId = infoId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * Replaces an empty value with "0" in the field itself, not just in the returned value. After
	 * the first call, toString and writeToParcel therefore also see "0"; for example, an empty
	 * viewCount yields "0" here and is then parcelled as "0".
	 */
	public String getViewCount() {
		if (StringUtils.isEmpty((CharSequence) viewCount)) {
			viewCount = "0";
		}
		return viewCount;
	}

	public void setViewCount(String viewCount) {
		this.viewCount = viewCount;
	}

	public String getIdentifyIcon() {
		return identifyIcon;
	}

	public void setIdentifyIcon(String identifyIcon) {
		this.identifyIcon = identifyIcon;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getPostUrl() {
		return postUrl;
	}

	public void setPostUrl(String postUrl) {
		this.postUrl = postUrl;
	}

	public long getCommentId() {
		return commentId;
	}

	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}

	public void setRightMarkIcon(String rightMarkIcon) {
		this.rightMarkIcon = rightMarkIcon;
	}

	public int getColumnId() {
		return columnId;
	}

	public void setColumnId(int columnId) {
		this.columnId = columnId;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public boolean isVotePost() {
		return isVotePost;
	}

	public void setVotePost(boolean isVotePost) {
		this.isVotePost = isVotePost;
	}

	public String getVoteDesc() {
		return voteDesc;
	}

	public void setVoteDesc(String voteDesc) {
		this.voteDesc = voteDesc;
	}

	public int getVoteLeftId() {
		return voteLeftId;
	}

	public void setVoteLeftId(int voteLeftId) {
		this.voteLeftId = voteLeftId;
	}

	public String getVoteLeftTitle() {
		return voteLeftTitle;
	}

	public void setVoteLeftTitle(String voteLeftTitle) {
		this.voteLeftTitle = voteLeftTitle;
	}

	/**
	 * Clamps only the returned value: a stored -3 reads as 0 here, while toString and
	 * writeToParcel still carry -3 unchanged.
	 */
	public int getVoteLeftCount() {
		return Math.max(0, voteLeftCount);
	}

	public void setVoteLeftCount(int voteLeftCount) {
		this.voteLeftCount = voteLeftCount;
	}

	public int getVoteRightId() {
		return voteRightId;
	}

	public void setVoteRightId(int voteRightId) {
		this.voteRightId = voteRightId;
	}

	public String getVoteRightTitle() {
		return voteRightTitle;
	}

	public void setVoteRightTitle(String voteRightTitle) {
		this.voteRightTitle = voteRightTitle;
	}

	/**
	 * Same clamping as getVoteLeftCount, applied to the right side's count.
	 */
	public int getVoteRightCount() {
		return Math.max(0, voteRightCount);
	}

	public void setVoteRightCount(int voteRightCount) {
		this.voteRightCount = voteRightCount;
	}

	public int getVoteState() {
		return voteState;
	}

	public void setVoteState(int voteState) {
		this.voteState = voteState;
	}

	public String getLeftMarkText() {
		return leftMarkText;
	}

	public void setLeftMarkText(String leftMarkText) {
		this.leftMarkText = leftMarkText;
	}

	public String getLeftMarkColor() {
		return leftMarkColor;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public List<String> getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(List<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public String getRightMarkText() {
		return rightMarkText;
	}

	public void setRightMarkText(String rightMarkText) {
		this.rightMarkText = rightMarkText;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	/**
	 * Like getViewCount, this stores "0" back into the field when the value is empty, so the
	 * substitution is also parcelled.
	 */
	public String getReplyCount() {
		if (StringUtils.isEmpty((CharSequence) replyCount)) {
			replyCount = "0";
		}
		return replyCount;
	}

	public void setReplyCount(String replyCount) {
		this.replyCount = replyCount;
	}

	@Override
	public String toString() {
		// permissions goes through Arrays.toString so its values print, rather than the array's
		// identity.
		return "CommonInfo [id=" + infoId + ", imageUrl=" + imageUrl
				+ ", title=" + title + ", content=" + content + ", author="
				+ author + ", authorId=" + authorId + ", date=" + date
				+ ", viewCount=" + viewCount + ", identifyIcon=" + identifyIcon
				+ ", comment=" + comment + ", postUrl=" + postUrl
				+ ", permissions=" + Arrays.toString(permissions)
				+ ", commentId=" + commentId + ", rightMarkIcon="
				+ rightMarkIcon + ", columnId=" + columnId + ", columnName="
				+ columnName + ", isVotePost=" + isVotePost + ", voteDesc="
				+ voteDesc + ", voteLeftId=" + voteLeftId + ", voteLeftTitle="
				+ voteLeftTitle + ", voteLeftCount=" + voteLeftCount
				+ ", voteRightId=" + voteRightId + ", voteRightTitle="
				+ voteRightTitle + ", voteRightCount=" + voteRightCount
				+ ", voteState=" + voteState + ", leftMarkText="
				+ leftMarkText + ", leftMarkColor=" + leftMarkColor + "]";
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor, which is the only content flag
		// Parcelable defines.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The superclass must write first because the Parcel constructor calls super(in) before
		// reading anything here. The whole sequence below is a wire order, so adding, removing or
		// moving a write needs the identical change in CommonInfo(Parcel).
		super.writeToParcel(dest, flags);
		dest.writeLong(infoId);
		dest.writeString(imageUrl);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(author);
		dest.writeString(authorId);
		// subTitle is written here, right after authorId and not in declaration order, and the
		// reader takes it from this same position.
		dest.writeString(subTitle);
		dest.writeString(date);
		dest.writeString(viewCount);
		dest.writeString(identifyIcon);
		dest.writeString(comment);
		dest.writeString(postUrl);
		dest.writeLongArray(permissions);
		dest.writeLong(commentId);
		dest.writeString(rightMarkIcon);
		dest.writeInt(columnId);
		dest.writeString(columnName);
		// The boolean travels as a single byte, 1 or 0, and is read back as true for any nonzero
		// byte.
		dest.writeByte((byte) (isVotePost ? 1 : 0));
		dest.writeString(voteDesc);
		dest.writeInt(voteLeftId);
		dest.writeString(voteLeftTitle);
		dest.writeInt(voteLeftCount);
		dest.writeInt(voteRightId);
		dest.writeString(voteRightTitle);
		dest.writeInt(voteRightCount);
		dest.writeInt(voteState);
		dest.writeString(leftMarkText);
		dest.writeString(leftMarkColor);
		dest.writeString(rightMarkText);
		dest.writeString(avatarUrl);
		dest.writeString(replyCount);
		// These three fields are declared further down but sit here in the wire order, between
		// replyCount and the image list.
		dest.writeString(authorGroup);
		dest.writeString(authorUrl);
		dest.writeString(videoDuration);
		// Written last and read back with createStringArrayList, which rebuilds it as a new
		// ArrayList.
		dest.writeStringList(imageUrls);
	}

	public CommonInfo() {
	}

	/**
	 * Used by CREATOR. It reads each value in the exact order writeToParcel wrote it, after
	 * super(in) has consumed the superclass's part of the stream.
	 */
	protected CommonInfo(Parcel in) {
		super(in);
		this.infoId = in.readLong();
		this.imageUrl = in.readString();
		this.title = in.readString();
		this.content = in.readString();
		this.author = in.readString();
		this.authorId = in.readString();
		this.subTitle = in.readString();
		this.date = in.readString();
		this.viewCount = in.readString();
		this.identifyIcon = in.readString();
		this.comment = in.readString();
		this.postUrl = in.readString();
		this.permissions = in.createLongArray();
		this.commentId = in.readLong();
		this.rightMarkIcon = in.readString();
		this.columnId = in.readInt();
		this.columnName = in.readString();
		this.isVotePost = in.readByte() != 0;
		this.voteDesc = in.readString();
		this.voteLeftId = in.readInt();
		this.voteLeftTitle = in.readString();
		this.voteLeftCount = in.readInt();
		this.voteRightId = in.readInt();
		this.voteRightTitle = in.readString();
		this.voteRightCount = in.readInt();
		this.voteState = in.readInt();
		this.leftMarkText = in.readString();
		this.leftMarkColor = in.readString();
		this.rightMarkText = in.readString();
		this.avatarUrl = in.readString();
		this.replyCount = in.readString();
		this.authorGroup = in.readString();
		this.authorUrl = in.readString();
		this.videoDuration = in.readString();
		this.imageUrls = in.createStringArrayList();
	}

	/**
	 * Android looks up this public static field by name to rebuild instances from a Parcel, and
	 * newArray supplies arrays of them.
	 */
	public static final Creator<CommonInfo> CREATOR = new Creator<CommonInfo>() {
		public CommonInfo createFromParcel(Parcel source) {
			return new CommonInfo(source);
		}

		public CommonInfo[] newArray(int size) {
			return new CommonInfo[size];
		}
	};

	/**
	 * Builds a minimal entry from a topic summary: only the id, title and post URL are set, and
	 * every other field keeps its default (0, null or false). For example, the result's vote
	 * counts read 0 and isVotePost is false.
	 */
	public static CommonInfo fromSummary(TopicItem item) {
		CommonInfo info = new CommonInfo();
		info.setInfoId(item.getNewsId());
		info.setTitle(item.getTitle());
		info.setPostUrl(item.getTopicUrl());
		return info;
	}

	/** The same minimal entry built from a topic banner's topic. */
	public static CommonInfo toCommonInfo(com.priravan.market.model.TopicInfo topic) {
		CommonInfo info = new CommonInfo();
		// Same three fields as fromSummary, with the id taken from the topic's getId rather than
		// from a news id.
		info.setInfoId(topic.getId());
		info.setTitle(topic.getTitle());
		info.setPostUrl(topic.getTopicUrl());
		return info;
	}

	/**
	 * Declared apart from the other fields, but parcelled and unparcelled like them, just before
	 * imageUrls.
	 */
	private String authorGroup;
	private String authorUrl;
	private String videoDuration;
	/**
	 * getId and setId are aliases for infoId, so setId(7) makes getInfoId() return 7 as well.
	 */
	public long getId() {
		return infoId;
	}
	public void setId(long id) {
		this.infoId = id;
	}
	/**
	 * Alias for getImageUrls: both return the same stored list reference, not a copy.
	 */
	public List<String> getImageList() {
		return imageUrls;
	}
	public void setImageList(List<String> imageList) {
		this.imageUrls = imageList;
	}
	public String getAuthorGroup() {
		return authorGroup;
	}
	public void setAuthorGroup(String authorGroup) {
		this.authorGroup = authorGroup;
	}
	public String getAuthorUrl() {
		return authorUrl;
	}
	public void setAuthorUrl(String authorUrl) {
		this.authorUrl = authorUrl;
	}
	public String getVideoDuration() {
		return videoDuration;
	}
	public void setVideoDuration(String videoDuration) {
		this.videoDuration = videoDuration;
	}
}
