/*
 * Adds a name and a long time value to PrizeUserDataInfo, both plain fields with a getter and
 * setter.
 */
package unnamed;

public class PointRecord extends PrizeUserDataInfo{
    
    private String name;
    private long time;
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public long getTime() {
        return time;
    }
    public void setTime(long time) {
        this.time = time;
    }
    
    
}
