package unnamed;

/**
 * A rating banner: how many requests it takes, the image ratio, and the app key and banner id it
 * reports under.
 */
public class RatingBanner extends AppBaseInfo2 {
	private int requestCount;
	private double imgRatio;
	private String appKey;
	private String bannerId;

	public void setRequestCount(int requestCount) {
		this.requestCount = requestCount;
	}

	public void setImgRatio(double imgRatio) {
		this.imgRatio = imgRatio;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setBannerId(String bannerId) {
		this.bannerId = bannerId;
	}
}
