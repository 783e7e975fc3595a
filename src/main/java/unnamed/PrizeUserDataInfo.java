/*
 * Extends ToggleItem with the user-side data of a prize: delivery status, phone number, send time,
 * card value, card number and secret, validity dates, the user's gift id, and point figures for
 * cost, gain and current balance. Fields are plain storage. toString prefixes the ToggleItem text
 * from super.toString() and then appends each local field.
 */
package unnamed;

public class PrizeUserDataInfo extends ToggleItem{
	
	private int sendStatus;
	
	private String telephone;
	
	private String sendTime;
	
	private int cardValue;
	
	private String cardNo;
	
	private String secrets;
	
	private String startDate;
	
	private String endDate;
	
	private long userGiftId;
	
	private int costPoints;
	
	private int getPoints;
	
	/**
	 * Held as long while the cost and gain points are int, so the balance can exceed the int
	 * range.
	 */
	private long curPoints;
	
	
	public int getSendStatus() {
		return sendStatus;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public int getCardValue() {
		return cardValue;
	}

	public void setCardValue(int cardValue) {
		this.cardValue = cardValue;
	}

	public String getSecrets() {
		return secrets;
	}

	public void setSecrets(String secrets) {
		this.secrets = secrets;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setCostPoints(int costPoints) {
		this.costPoints = costPoints;
	}

	public int getGetPoints() {
		return getPoints;
	}

	public void setGetPoints(int getPoints) {
		this.getPoints = getPoints;
	}

	public long getCurPoints() {
		return curPoints;
	}

	public void setCurPoints(long curPoints) {
		this.curPoints = curPoints;
	}

	public long getUserGiftId() {
		return userGiftId;
	}

	public void setUserGiftId(long userGiftId) {
		this.userGiftId = userGiftId;
	}

	@Override
	public String toString() {
		// Writes the card secret into the string, so any log that prints this object contains it.
		return "PrizeUserDataInfo " + super.toString() + " [mSendStatus=" + sendStatus
				+ ", mTelephone=" + telephone + ", mSendTime=" + sendTime
				+ ", mCardValue=" + cardValue + ", mCardNo=" + cardNo
				+ ", mSecrects=" + secrets + ", mStartDate=" + startDate
				+ ", mEndDate=" + endDate + ", mUserGiftId=" + userGiftId
				+ ", mCostPoints=" + costPoints + ", mGetPoints=" + getPoints
				+ ", mCurPoints=" + curPoints + "]";
	}
	
}
