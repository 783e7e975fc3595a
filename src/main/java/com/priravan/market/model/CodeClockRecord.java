/*
 * Records, per phone number, a verification code string and two long time values; each setter
 * stores its value as given, with no checks, conversion or link between the fields.
 */
package com.priravan.market.model;

/*
 * 验证码信息记录
 */
public class CodeClockRecord {

	private String cellPhone;
	private long previousSystemTime;
	private long lastCountEnd;
	private String valicodeStr;

	public String getValicodeStr() {
		return valicodeStr;
	}

	public void setValicodeStr(String valicodeStr) {
		this.valicodeStr = valicodeStr;
	}

	public String getCellPhone() {
		return cellPhone;
	}

	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}

	public long getPreviousSystemTime() {
		return previousSystemTime;
	}

	public void setPreviousSystemTime(long previousSystemTime) {
		this.previousSystemTime = previousSystemTime;
	}

	public long getLastCountEnd() {
		return lastCountEnd;
	}

	public void setLastCountEnd(long lastCountEnd) {
		this.lastCountEnd = lastCountEnd;
	}


	
}
