/*
 * One line of a points history: description, point count, a plus flag and the time it was done,
 * with a toString for logs.
 */
package unnamed;

public class PointDetail {

    private String desc;
    private int count;
    /**
     * Kept as a raw int; this class attaches no meaning to its values and does not change the sign
     * of count.
     */
    private int plusFlag;

    private String doneTime;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPlusFlag(int plusFlag) {
        this.plusFlag = plusFlag;
    }

    public int getPlusFlag() {
        return plusFlag;
    }

    public String getDoneTime() {
        return doneTime;
    }

    public void setDoneTime(String doneTime) {
        this.doneTime = doneTime;
    }

    @Override
    public String toString() {
        return "PointDetailInfo [mPointDesc=" + desc + ", mPointCount="
                + count + ", mPlusFlag=" + plusFlag + ", mPointDoneTime="
                + doneTime + "]";
    }

}
