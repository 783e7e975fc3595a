package unnamed;

import java.util.List;

import cn.ralrenex.market.gui.AppListFetcher;
import cn.ralrenex.market.gui.GoCategoryActivity;

/** The apps of one subject on the Go category page. */
public class SubjectView extends SoftListPanel {
    private String subjectId;

    public SubjectView(GoCategoryActivity activity, String subjectId, String subjectName) {
        super(activity);
        setSubject(subjectId, subjectName);
    }

    public void setSubject(String subjectId, String subjectName) {
        this.subjectId = subjectId;
        setContentDescription(subjectName);
    }

    public void refresh() {
        reload();
    }

    @Override
    protected List fetch() {
        return AppListFetcher.fetchSubjectApps(subjectId);
    }
}
