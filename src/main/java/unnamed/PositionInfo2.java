/*
 * Adds an int id and an int end position to BaseInfo, both plain properties defaulting to 0.
 * CustomPushInfo prints the id in its toString.
 */
package unnamed;

public class PositionInfo2 extends BaseInfo {

    protected int id;

    protected int endPos;

    public PositionInfo2() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getEndPos() {
        return endPos;
    }

    public void setEndPos(int endPos) {
        this.endPos = endPos;
    }

}
