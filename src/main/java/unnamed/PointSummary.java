/*
 * Groups a user id with a list of point details.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分概览
 * 
 */
public class PointSummary {
    
    private long userId;
    
    /**
     * Starts as an empty list, so getPoints is non-null until setPoints(null); setPoints keeps the
     * given list object itself.
     */
    private List<PointDetail> points = new ArrayList<PointDetail>();

    public List<PointDetail> getPoints() {
        return points;
    }

    public void setPoints(List<PointDetail> points) {
        this.points = points;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
    

}
