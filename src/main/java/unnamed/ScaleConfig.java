/*
 * Holds a float scale that starts at 5 and int column and row values that start at 0. row has a
 * setter but no getter in this class, and scale and column are returned exactly as set.
 */
package unnamed;

public class ScaleConfig {

    private float scale = 5f;

    private int column = 0;

    private int row = 0;

    public float getScale() {
        return scale;
    }

    public int getColumn() {
        return column;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public void setRow(int row) {
        this.row = row;
    }

}
