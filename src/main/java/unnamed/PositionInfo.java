/*
 * Records a position within a total, with a title, subtitle and remark, on top of the base app
 * fields. Both numbers are stored exactly as given, with no check that position lies within total.
 */
package unnamed;

public class PositionInfo extends AppBaseInfo2 {
	
	private int position;
	private int total;
	private String title;
	private String subtitle;
	private String remark;

	
	public int getPosition() {
		return position;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
