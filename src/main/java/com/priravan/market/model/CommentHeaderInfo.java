/*
 * Holds the summary shown above the comment list: an average score and two counts. A new instance
 * starts at a score of 5.0 with zero raters and zero comments until setters overwrite them.
 */
package com.priravan.market.model;

//评论状态栏信息
public class CommentHeaderInfo {
	private float markScore = 5.0f;
	private int markUserNum = 0;
	private int commentCount = 0;

	public float getMarkScore() {
		return markScore;
	}

	public int getMarkUserNum() {
		return markUserNum;
	}

	public void setMarkScore(float markScore) {
		this.markScore = markScore;
	}

	public void setMarkUserNum(int markUserNum) {
		this.markUserNum = markUserNum;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

}
