/*
 * Holds a locally saved draft of a post or reply: its target ids, title, body text, type, update
 * time, extra data and two attachment lists. The whole object round-trips through an Android
 * Parcel, with the constructor reading fields in the order writeToParcel writes them.
 * parseImageInfos derives image records from image tags embedded in the content. toJsonItem turns
 * a referenced CommonInfo into a small JSON string.
 */
package com.priravan.market.model.zhiyoo;

import android.os.Parcel;
import android.os.Parcelable;

import com.priravan.market.ui.widget.zhiyoo.ImageEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DraftInfo implements Parcelable {
	private int draftId;
	private String forumId;
	private String subjectId;
	private String commentId;
	private String commentExtra;

	private String title;
	private String content;
	private int type;
	private long updateTime;

	private String extraData;

	private List<AttachmentInfo> imageAttachments;
	private List<AttachmentInfo> fileAttachments;

	@Override
	public String toString() {
		return "[draftId=" + draftId + ",forumId=" + forumId + ",subjectId="
				+ subjectId + ",commentId=" + commentId + ",title=" + title
				+ ",content=" + content + ",type=" + type + ",updateTime="
				+ updateTime + ",imageAttachments=" + imageAttachments
				+ ",fileAttachments=" + fileAttachments + "]";
	}

	public DraftInfo() {

	}

	/**
	 * Reads in the same order as writeToParcel. The attachment lists are freshly created here and
	 * filled by readList, which uses this class's loader to resolve the parcelled AttachmentInfo
	 * items.
	 */
	public DraftInfo(Parcel in) {
		draftId = in.readInt();
		forumId = in.readString();
		subjectId = in.readString();
		commentId = in.readString();
		commentExtra = in.readString();
		title = in.readString();
		content = in.readString();
		type = in.readInt();
		updateTime = in.readLong();
		extraData = in.readString();
		imageAttachments = new ArrayList<AttachmentInfo>();
		in.readList(imageAttachments, getClass().getClassLoader());
		fileAttachments = new ArrayList<AttachmentInfo>();
		in.readList(fileAttachments, getClass().getClassLoader());
	}

	public int getDraftId() {
		return draftId;
	}

	public String getForumId() {
		return forumId;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public String getCommentId() {
		return commentId;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int getType() {
		return type;
	}

	public List<AttachmentInfo> getImageAttachments() {
		// Creates the list on first use, so callers never get null and may add to the returned
		// list directly.
		if (imageAttachments == null) {
			imageAttachments = new ArrayList<AttachmentInfo>();
		}
		return imageAttachments;
	}

	public void setImageAttachments(List<AttachmentInfo> imageAttachments) {
		// Keeps the existing list instance and replaces its contents, so a list obtained earlier
		// from getImageAttachments sees the new items. The argument must not be null, because
		// copying it would throw.
		final List<AttachmentInfo> items = new ArrayList<AttachmentInfo>(imageAttachments);
		// Copying the argument before clearing matters when a caller passes back the list from
		// getImageAttachments. Clearing first would empty the argument too and leave nothing to
		// add.
		if (this.imageAttachments == null) {
			this.imageAttachments = new ArrayList<AttachmentInfo>();
		} else {
			this.imageAttachments.clear();
		}
		this.imageAttachments.addAll(items);
	}

	public void setDraftId(int draftId) {
		this.draftId = draftId;
	}

	public void setForumId(String forumId) {
		this.forumId = forumId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public void setCommentInfo(String commentId, String commentExtra) {
		this.commentId = commentId;
		this.commentExtra = commentExtra;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setType(int type) {
		this.type = type;
	}

	// type 1 shows the forum id, any other type the subject id
	public String getDisplayId() {
		return getType() == 1 ? getForumId()
				: getSubjectId();
	}

	public void setExtraData(String data) {
		extraData = data;
	}

	/**
	 * Builds one JSON object string with the keys post_url, title, id and index; for example, an
	 * entry with id 42 at index 3 gives id 42 and index 3. A null URL or title is left out,
	 * because org.json's put removes a key when given null. A JSONException is only printed, and
	 * the object is returned with whatever keys were added before it.
	 */
	public final String toJsonItem(CommonInfo info, int index) {
		final JSONObject item = new JSONObject();
		try {
			item.put("post_url", info.getPostUrl());
			item.put("title", info.getTitle());
			item.put("id", info.getInfoId());
			item.put("index", index);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item.toString();
	}

	/**
	 * Makes one DraftImageInfo per image tag found in the content, in tag order. Each is tied to
	 * this draft's id and named by the last path segment, so a path ending in /photos/a.jpg gives
	 * the name a.jpg; uri stays unset.
	 */
	public List<DraftImageInfo> parseImageInfos() {
		final List<ImageEditText.ImageTag> tags = ImageEditText.parseImageTags((CharSequence) getContent());
		final List<DraftImageInfo> infos = new ArrayList<DraftImageInfo>(
				tags.size());
		for (ImageEditText.ImageTag tag : tags) {
			final DraftImageInfo info = new DraftImageInfo();
			info.setLocalPath(tag.path);
			info.setDraftId(getDraftId());
			info.setName(new File(info.getLocalPath()).getName());
			info.setType(241);
			infos.add(info);
		}
		return infos;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here is the wire format read back by DraftInfo(Parcel), so the two must change
		// together.
		dest.writeInt(draftId);
		dest.writeString(forumId);
		dest.writeString(subjectId);
		dest.writeString(commentId);
		dest.writeString(commentExtra);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeInt(type);
		dest.writeLong(updateTime);
		dest.writeString(extraData);
		dest.writeList(imageAttachments);
		dest.writeList(fileAttachments);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<DraftInfo> CREATOR = new Parcelable.Creator<DraftInfo>() {
		public DraftInfo createFromParcel(Parcel source) {
			return new DraftInfo(source);
		}

		public DraftInfo[] newArray(int size) {
			return new DraftInfo[size];
		}
	};

	/**
	 * A plain, non-parcelable record of one draft image: its local path, an optional uri, the
	 * owning draft id, a numeric type and a display name.
	 */
	public static class DraftImageInfo {
		private String localPath;
		private String uri;
		private int draftId;
		private int type;
		private String name;

		public String getLocalPath() {
			return localPath;
		}

		public void setLocalPath(String localPath) {
			this.localPath = localPath;
		}

		public String getUri() {
			return uri;
		}

		public void setUri(String uri) {
			this.uri = uri;
		}

		public void setDraftId(int draftId) {
			this.draftId = draftId;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return "DraftImageInfo [localPath=" + localPath + ", uri=" + uri
					+ ", draftId=" + draftId + ", type=" + type + ", name="
					+ name + "]";
		}
	}
}
