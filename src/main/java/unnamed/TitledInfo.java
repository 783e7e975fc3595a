/*
 * Adds a single title string to the base record, read through getTitleText and null until setTitle
 * runs.
 */
package unnamed;

public class TitledInfo extends AppBaseInfo2 {

    private String title;

    public TitledInfo() {
    }

    public String getTitleText() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
