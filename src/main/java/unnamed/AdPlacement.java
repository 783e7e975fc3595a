/*
 * Holds a placement's position id and name, which AdLoader reads for reports.
 */
package unnamed;

public class AdPlacement {

    private String posId;

    private String name;

    public String getPosId() {
        return posId;
    }

    public String getName() {
        return name;
    }
}
