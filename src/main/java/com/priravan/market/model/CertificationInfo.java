/*
 * Holds four pairs of icon URL and text for certification display: a default, a gray, a warning
 * and an unsafe variant. They are plain fields, set and read through getters and setters with no
 * checks or defaults.
 */
package com.priravan.market.model;

public class CertificationInfo {
	/**
	 * Each icon URL field has a matching text field: iconUrl with text, iconGrayUrl with textGray,
	 * iconWarningUrl with textWarning, and iconUnsafeUrl with textUnsafe.
	 */
	private String iconUrl;
	private String iconGrayUrl;
	private String iconWarningUrl;
	private String iconUnsafeUrl;
	private String text;
	private String textGray;
	private String textWarning;
	private String textUnsafe;
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public String getIconGrayUrl() {
		return iconGrayUrl;
	}
	public void setIconGrayUrl(String iconGrayUrl) {
		this.iconGrayUrl = iconGrayUrl;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getTextGray() {
		return textGray;
	}
	public void setTextGray(String textGray) {
		this.textGray = textGray;
	}
	public String getIconWarningUrl() {
		return iconWarningUrl;
	}
	public void setIconWarningUrl(String iconWarningUrl) {
		this.iconWarningUrl = iconWarningUrl;
	}
	public String getIconUnsafeUrl() {
		return iconUnsafeUrl;
	}
	public void setIconUnsafeUrl(String iconUnsafeUrl) {
		this.iconUnsafeUrl = iconUnsafeUrl;
	}
	public String getTextWarning() {
		return textWarning;
	}
	public void setTextWarning(String textWarning) {
		this.textWarning = textWarning;
	}
	public String getTextUnsafe() {
		return textUnsafe;
	}
	public void setTextUnsafe(String textUnsafe) {
		this.textUnsafe = textUnsafe;
	}
}
