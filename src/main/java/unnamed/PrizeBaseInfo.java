/*
 * Holds the fields of one prize record: id, type, source, name, image and GIF addresses, remark,
 * how and where it can be used, creation and update times kept as text, quantity as text, value,
 * status and a package name. Every field has a getter and setter that store and return the value
 * unchanged, and toString lists them on one line for logging.
 */
package unnamed;

public class PrizeBaseInfo{
		
	/**
	 * Starts at -9527 rather than 0 until setPrId is called.
	 */
	private long prId = -9527;
	
	private int prType;
	
	private int prFrom;
	
	private String prName;
	
	private String prImgUrl;
	
	private String prGifUrl;
	
	private String prRemark;
	
	private String useWay;
	
	private String useRange;
	
	private String createTime;
	
	private String updateTime;
	
	/**
	 * Kept as a String, not a number, so callers must parse it before doing arithmetic.
	 */
	private String prQty;
	
	private int prValue;
	
	private int status;
	
	private String softPkgName;
		
	public PrizeBaseInfo()
	{
		
	}
	
	public long getPrId() {
		return prId;
	}

	public void setPrId(long prId) {
		this.prId = prId;
	}

	public int getPrType() {
		return prType;
	}

	public void setPrType(int prType) {
		this.prType = prType;
	}

	public int getPrFrom() {
		return prFrom;
	}

	public void setPrFrom(int prFrom) {
		this.prFrom = prFrom;
	}

	public String getPrName() {
		return prName;
	}

	public void setPrName(String prName) {
		this.prName = prName;
	}

	public String getPrImgUrl() {
		return prImgUrl;
	}

	public void setPrImgUrl(String prImgUrl) {
		this.prImgUrl = prImgUrl;
	}

	public String getPrGifUrl() {
		return prGifUrl;
	}

	public void setPrGifUrl(String prGifUrl) {
		this.prGifUrl = prGifUrl;
	}

	public String getPrRemark() {
		return prRemark;
	}

	public void setPrRemark(String prRemark) {
		this.prRemark = prRemark;
	}
	
	public String getUseWay() {
		return useWay;
	}

	public void setUseWay(String useWay) {
		this.useWay = useWay;
	}

	public String getUseRange() {
		return useRange;
	}

	public void setUseRange(String useRange) {
		this.useRange = useRange;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getPrQty() {
		return prQty;
	}

	public void setPrQty(String prQty) {
		this.prQty = prQty;
	}

	public int getPrValue() {
		return prValue;
	}

	public void setPrValue(int prValue) {
		this.prValue = prValue;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSoftPkgName() {
		return softPkgName;
	}

	public void setSoftPkgName(String softPkgName) {
		this.softPkgName = softPkgName;
	}

	@Override
	public String toString() {
		// Concatenation prints unset fields as the text null and never throws on them; subclasses
		// such as PrizeUserNameInfo replace this text entirely.
		return "PrizeBaseInfo [mPrId=" + prId + ", mPrType=" + prType
				+ ", mPrFrom=" + prFrom + ", mPrName=" + prName
				+ ", mPrImgUrl=" + prImgUrl + ", mPrGifUrl=" + prGifUrl
				+ ", mPrRemark=" + prRemark + ", mUseWay=" + useWay + ", mUseRange=" + ", mSoftPkgName=" + softPkgName
				+ useRange + ", mCreateTime=" + createTime + ", mUpdateTime="
				+ updateTime + ", mPrQty=" + prQty + ", mPrValue=" + prValue
				+ ", mStatus=" + status + "]";
	}

}
