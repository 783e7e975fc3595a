/*
 * Holds one image rule: an integer allow value, a type string and a long size limit, with a
 * bracketed toString that labels each field.
 */
package unnamed;

public class ImageRule {
	private int allowImg;
	private String imgType;
	/**
	 * Kept as a long, so limits beyond the int range fit.
	 */
	private long allowSize;

	public int getAllowImg() {
		return allowImg;
	}

	public void setAllowImg(int allowImg) {
		this.allowImg = allowImg;
	}

	public String getImgType() {
		return imgType;
	}

	public void setImgType(String imgType) {
		this.imgType = imgType;
	}

	public long getAllowSize() {
		return allowSize;
	}

	public void setAllowSize(long allowSize) {
		this.allowSize = allowSize;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[").append("allowimg = ").append(allowImg).append(",")
				.append("imgtype = ").append(imgType).append(",")
				.append("allowsize = ").append(allowSize).append("]");
		return sb.toString();
	}
}
