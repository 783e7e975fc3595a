/*
 * Pairs a title with a numeric id.
 */
package unnamed;

public class NamedItem  {
    private String title;
    /**
     * Starts at -1, so an unset id differs from 0.
     */
    private long id = -1;
    
    
    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public long getId() {
        return id;
    }

}
