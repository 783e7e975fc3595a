/*
 * A soft list panel bound to one subject: setSubject stores the id that fetch() passes to
 * AppListFetcher and puts the name in the content description, and refresh() reloads with the
 * current id.
 */
package cn.ralrenex.market.gui;

import java.util.List;

import unnamed.SoftListPanel;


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
