package unnamed;

import android.widget.RadioGroup;

import cn.ralrenex.market.gui.GoSoftProblemsActivity;

/**
 * The problem type picked: the n-th choice sets mode n+1. Mode 4 (describe the problem) and mode
 * 5 (leave a contact) move the focus and the keyboard to their field.
 */
public class ProblemTypeChangeListener implements RadioGroup.OnCheckedChangeListener {
    private final GoSoftProblemsActivity activity;

    public ProblemTypeChangeListener(GoSoftProblemsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int mode = GoSoftProblemsActivity.setMode(activity, group.indexOfChild(group.findViewById(checkedId)) + 1);
        if (mode == 4) {
            GoSoftProblemsActivity.getDescriptionEdit(activity).requestFocus();
            GoSoftProblemsActivity.showSoftInput(activity, GoSoftProblemsActivity.getDescriptionEdit(activity));
        } else if (mode == 5) {
            GoSoftProblemsActivity.getContactEdit(activity).requestFocus();
            GoSoftProblemsActivity.showSoftInput(activity, GoSoftProblemsActivity.getContactEdit(activity));
        }
    }
}
