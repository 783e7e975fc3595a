package unnamed;

/** A section of recommended apps; the one with id -1 is the header's root section. */
public class RecommendSection extends ListGroup {
    private final int sectionId;

    public RecommendSection(int sectionId) {
        this.sectionId = sectionId;
    }

    public int getSectionId() {
        return sectionId;
    }
}
