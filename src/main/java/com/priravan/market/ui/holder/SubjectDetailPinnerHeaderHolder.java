/*
 * Builds and runs the pinned header row shown above a subject's comments. The row is a white strip
 * with three columns: update date, comment count, and approval count with a thumb icon. A hidden
 * red "+1" label sits over it. createContentView builds the views and keeps them in fields.
 * setupHolder then fills them from the group's SubjectInfoNew, so it must run after the views
 * exist; before that, each setter returns early on its null check. onClick sends middle-column
 * taps either to a scroll in SpecialSubDetailNewActivity or to CommentsListActivity from the wap
 * activity. Right-column taps record one approval in the view, in HighOpinionManager, and on the
 * server through a background task.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.control.GlobalData;
import com.priravan.market.control.HighOpinionManager;
import com.priravan.market.model.HighOpinionInfo;
import com.priravan.market.model.SubjectDetailCommentGroupInfo;
import com.priravan.market.model.SubjectInfoNew;
import com.priravan.market.net.protocol.GiveHighOpinionProtocol;
import com.priravan.market.ui.CommentsListActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SpecialSubDetailNewActivity;
import com.priravan.market.ui.SpecialSubDetailNewWapActivity;

public class SubjectDetailPinnerHeaderHolder extends
                                             SectionHeaderHolder<SubjectDetailCommentGroupInfo>
    implements
        View.OnClickListener {

    /**
     * The view fields below are assigned only by createContentView, and only when data is present;
     * otherwise they stay null, which the setters test before use.
     */
    private TextView mModifyTime;
    private TextView mReadTotal;
    private TextView mApproveTotal;
    private ImageView mImgApprove;
    /**
     * The "+1" label starts as GONE and is shown for about one second after each successful
     * approval tap.
     */
    private TextView  mGoodAnimation;

    public SubjectDetailPinnerHeaderHolder(MarketBaseActivity activity,
            SubjectDetailCommentGroupInfo data) {
        super(activity, data, null);
    }

    public void setModifyTime(String modifyTime) {
        if (mModifyTime == null) {
            return;
        }

        // If StringUtils.isEmpty reports the value empty, the previous text is kept rather than
        // cleared.
        if (!StringUtils.isEmpty(modifyTime)) {

            mModifyTime.setText(modifyTime);
        }

    }

    /**
     * 评论数量
     */
    public void setReadTotal(String readTotal) {
        if (mReadTotal == null) {
            return;
        }

        if (!StringUtils.isEmpty(readTotal)) {

            mReadTotal.setText(readTotal);
        }
    }

    /**
     * 点赞数量
     */
    public void setApproveTotal(String approveTotal) {
        if (mReadTotal == null) {
            return;
        }
        // As with the other setters, an empty value leaves the shown approval text unchanged.
        if (!StringUtils.isEmpty(approveTotal)) {
            mApproveTotal.setText(approveTotal);
        }
    }

    /**
     * 是否点赞
     */
    public void setIsImgApprove(boolean value) {

        if (mImgApprove == null) {
            return;
        }
        // The thumb's background switches between the theme's focused and normal praise drawables,
        // so it reflects the subject's current isGood state.
        if (value) {
            mImgApprove.setBackgroundDrawable(getActivity().getThemeDrawable(
                    R.drawable.ic_praise_focus));
        } else {
            mImgApprove.setBackgroundDrawable(getActivity().getThemeDrawable(
                    R.drawable.ic_praise_normal));
        }
    }

    /**
     * Puts the comment and approval counts, formatted by SubjectInfoNewHolder.getSubApproveString,
     * into the subject_comment and subject_approval theme format strings. With no subject info,
     * nothing changes: texts stay empty and the thumb stays at ic_praise_normal.
     */
    public void setupHolder() {

        SubjectInfoNew subjectInfo = getData().getSubjectInfo();
        if (subjectInfo != null) {
            setModifyTime(subjectInfo.getSubModifyDate());
            setReadTotal(getActivity()
                    .getThemeString(
                            R.string.subject_comment,
                            SubjectInfoNewHolder.getSubApproveString(subjectInfo
                                    .getSubCommentNum())));

            setApproveTotal(getActivity()
                    .getThemeString(
                            R.string.subject_approval,
                            SubjectInfoNewHolder.getSubApproveString(subjectInfo
                                    .getSubApproveTotal())));

            setIsImgApprove(subjectInfo.isGood());

        }
    }

    @Override
    protected View createContentView() {
        // Returns a RelativeLayout in every case, left empty when data is null, and also stores it
        // in mRootView.
        View result = null;
        RelativeLayout content = new RelativeLayout(getActivity());

        if (getData() != null) {
            RelativeLayout footer = new RelativeLayout(getActivity());
            footer.setBackgroundColor(Color.WHITE);
            // The getInstance result is discarded; the width below reads the static
            // GlobalData.screenWidth.
            GlobalData.getInstance();
            int horSpace = getActivity().dip2px(15);
            // The left and middle columns fill the row height.
            int footerViewHeight = RelativeLayout.LayoutParams.MATCH_PARENT;
            // Worked example with integer division: screenWidth 1080 and horSpace 45 px (15 dp at
            // density 3) give 1080 / 3 - 45 = 315 px each for the date column and the middle
            // column.
            int footerViewWidth = GlobalData.screenWidth / 3 - horSpace;
            RelativeLayout.LayoutParams iconLayoutParams = null;
            int rulePos = 0;
            // 更新时间图标
            ImageView IconDate = new ImageView(getActivity());
            // The literal ids 100, 101, 103 and 1 only serve as RIGHT_OF/LEFT_OF anchors, so each
            // needs to be unique only inside its own RelativeLayout parent.
            IconDate.setId(100);
            IconDate.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.ic_calendar));

            // Every icon in the row is a horSpace square, 15 dp on each side.
            iconLayoutParams = new RelativeLayout.LayoutParams(horSpace, horSpace);

            rulePos = RelativeLayout.ALIGN_PARENT_LEFT;

            iconLayoutParams.addRule(rulePos);
            iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            footer.addView(IconDate, iconLayoutParams);

            // 更新时间
            mModifyTime = new TextView(getActivity());
            // This resource id lets the middle column be placed RIGHT_OF the date text.
            mModifyTime.setId(R.id.subjectnew_holder_footer_left);
            mModifyTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getActivity().getDimensionPixel(R.dimen.banner_app_txt_title_bottom));

            mModifyTime.setTextColor(getActivity().getThemeColor(R.color.banner_title_txt_bottom));
            mModifyTime.setSingleLine();
            mModifyTime.setEllipsize(TextUtils.TruncateAt.END);
            mModifyTime.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            RelativeLayout.LayoutParams dateTextViewParams = new RelativeLayout.LayoutParams(
                    footerViewWidth, footerViewHeight);
            dateTextViewParams.addRule(RelativeLayout.RIGHT_OF, IconDate.getId());
            dateTextViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // The 4 dp left margin separates the text from its icon; the comment and approval
            // texts use the same gap.
            dateTextViewParams.leftMargin = getActivity().dip2px(4);

            footer.addView(mModifyTime, dateTextViewParams);

            // The middle column is one clickable container, so a tap on its icon or its text
            // reaches onClick under this id.
            RelativeLayout footerMiddle = new RelativeLayout(getActivity());
            footerMiddle.setId(R.id.subjectnew_holder_footer_middle);
            footerMiddle.setOnClickListener(this);
            // 评论图标

            ImageView commentText = new ImageView(getActivity());
            commentText.setId(101);
            commentText.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.ic_comment_sub));

            iconLayoutParams = new RelativeLayout.LayoutParams(horSpace, horSpace);

            rulePos = RelativeLayout.ALIGN_PARENT_LEFT;

            iconLayoutParams.addRule(rulePos);
            iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            footerMiddle.addView(commentText, iconLayoutParams);

            // 评论个数
            mReadTotal = new TextView(getActivity());
            mReadTotal.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getActivity().getDimensionPixel(R.dimen.banner_app_txt_title_bottom));

            mReadTotal.setTextColor(getActivity().getThemeColor(R.color.banner_title_txt_bottom));
            mReadTotal.setSingleLine();
            mReadTotal.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            mReadTotal.setEllipsize(TextUtils.TruncateAt.END);

            RelativeLayout.LayoutParams commentTextLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // 101 is the literal id given to the comment icon just above.
            commentTextLayoutParams.addRule(RelativeLayout.RIGHT_OF, 101);
            commentTextLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            commentTextLayoutParams.leftMargin = getActivity().dip2px(4);

            footerMiddle.addView(mReadTotal, commentTextLayoutParams);

            RelativeLayout.LayoutParams footerMiddleParams = new RelativeLayout.LayoutParams(
                    footerViewWidth, footerViewHeight);
            footerMiddleParams.addRule(RelativeLayout.RIGHT_OF, R.id.subjectnew_holder_footer_left);
            footerMiddleParams.addRule(RelativeLayout.CENTER_VERTICAL);

            // The middle column has the same width and height as the date column, so the two split
            // the left part of the row evenly.
            footer.addView(footerMiddle, footerMiddleParams);

            RelativeLayout footeRight = new RelativeLayout(getActivity());
            // onClick treats taps on this id as an approval request.
            footeRight.setId(R.id.subjectnew_holder_header_approval);
            footeRight.setOnClickListener(this);

            mApproveTotal = new TextView(getActivity());
            // Id 1 anchors the thumb icon, which is placed LEFT_OF this text.
            mApproveTotal.setId(1);
            mApproveTotal.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getActivity().getDimensionPixel(R.dimen.banner_app_txt_title_bottom));

            mApproveTotal.setTextColor(getActivity().getThemeColor(R.color.banner_title_txt_bottom));
            mApproveTotal.setSingleLine();
            mApproveTotal.setEllipsize(TextUtils.TruncateAt.END);

            RelativeLayout.LayoutParams approvalTextLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The count text is pinned to the right edge and the thumb sits to its left, so the
            // pair grows leftward as the count text widens.
            approvalTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            approvalTextLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            approvalTextLayoutParams.leftMargin = getActivity().dip2px(4);

            footeRight.addView(mApproveTotal, approvalTextLayoutParams);

            // 是否点赞图片
            mImgApprove = new ImageView(getActivity());
            mImgApprove.setId(103);

            mImgApprove.setBackgroundDrawable(getActivity().getThemeDrawable(
                    R.drawable.ic_praise_normal));

            iconLayoutParams = new RelativeLayout.LayoutParams(horSpace, horSpace);

            iconLayoutParams.addRule(RelativeLayout.LEFT_OF, mApproveTotal.getId());
            iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            footeRight.addView(mImgApprove, iconLayoutParams);

            // One padding value serves three uses: the right column's right padding, the footer's
            // left padding, and the "+1" label's right padding. The last keeps the label in line
            // with the count below it.
            int rightPadding = getActivity().getDimensionPixel(R.dimen.banner_multi_padding);

            footeRight.setPadding(0, 0, rightPadding, 0);

            RelativeLayout.LayoutParams footerRightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            footerRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            footerRightParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // With both ALIGN_PARENT_RIGHT and RIGHT_OF set, the right column runs from the middle
            // column's end to the parent's right edge.
            footerRightParams.addRule(RelativeLayout.RIGHT_OF, R.id.subjectnew_holder_footer_middle);
            footer.addView(footeRight, footerRightParams);

            footer.setPadding(rightPadding, 0, 0, 0);

            content.addView(footer);

            // 动画效果
            mGoodAnimation = new TextView(getActivity());
            mGoodAnimation.setText("+1");
            mGoodAnimation.setTextColor(Color.RED);
            mGoodAnimation.setVisibility(View.GONE);
            mGoodAnimation.setPadding(0, 0, rightPadding, 0);

            RelativeLayout.LayoutParams goodAnimationParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            goodAnimationParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            goodAnimationParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            goodAnimationParams.topMargin = getActivity().dip2px(5);

            content.addView(mGoodAnimation, goodAnimationParams);
        }
        result = content;
        mRootView = result;

        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.subjectnew_holder_footer_middle:
                // 评论
                if (getActivity() instanceof SpecialSubDetailNewActivity) {
                    SpecialSubDetailNewActivity a = (SpecialSubDetailNewActivity)getActivity();
                    a.scrollToCommentHeader();

                }
                else if (getActivity() instanceof SpecialSubDetailNewWapActivity) {
                    SubjectInfoNew subjectInfo = getData().getSubjectInfo();
                    // The comment list opens only when the subject has at least one comment; with
                    // zero, the tap is ignored.
                    if (subjectInfo != null && subjectInfo.getSubCommentNum() > 0) {

                        HighOpinionManager.getInstance(getActivity()).setWapSubActivity(
                                getActivity());

                        Intent comment = new Intent(getActivity(), CommentsListActivity.class);
                        // The subject object travels under the key "EXTRA_SUBJECT_INFO", which the
                        // receiving activity must read with the same key.
                        comment.putExtra("EXTRA_SUBJECT_INFO", subjectInfo);
                        getActivity().startActivity(comment);
                    }
                }
                break;
            case R.id.subjectnew_holder_header_approval:
                // 点赞
                final SubjectInfoNew subjectInfo = getData().getSubjectInfo();
                // With no subject info, the tap returns without any feedback.
                if (subjectInfo == null)
                    return;
                // Approval only goes one way: once isGood is true, later taps reach the else
                // branch and only show a toast.
                final boolean isApprove = !subjectInfo.isGood();
                if (isApprove) {
                    subjectInfo.setGood(true);
                    setIsImgApprove(subjectInfo.isGood());

                    // The count is raised locally before any server reply, e.g. 41 becomes 42 and
                    // shows at once; the request's result is not checked here.
                    subjectInfo.setSubApproveTotal(subjectInfo.getSubApproveTotal() + 1);
                    setApproveTotal(getActivity().getThemeString(R.string.subject_approval,
                            SubjectInfoNewHolder.getSubApproveString(subjectInfo
                                    .getSubApproveTotal())));

                    HighOpinionInfo info = new HighOpinionInfo();
                    info.setId(subjectInfo.getSubId());
                    // The subject type is stored as text in the pkg field, e.g. type 3 becomes
                    // "3".
                    info.setPkg(subjectInfo.getSubType() + "");
                    info.setType(1);
                    // The count passed on is the new, already incremented total.
                    info.setCount(subjectInfo.getSubApproveTotal());

                    HighOpinionManager.getInstance(getActivity())
                            .changeHighOpinion(info, isApprove);

                    Animation tempAni = AnimationUtils.loadAnimation(getActivity(),
                            R.anim.highopinion);
                    mGoodAnimation.setVisibility(View.VISIBLE);
                    mGoodAnimation.startAnimation(tempAni);
                    // The label is hidden after a fixed 1000 ms, whatever length the highopinion
                    // animation has.
                    getActivity().postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            mGoodAnimation.setVisibility(View.GONE);
                        }
                    }, 1000);

                    // Only SpecialSubDetailNewActivity is told of the approval; other hosts are
                    // not notified.
                    if (getActivity() instanceof SpecialSubDetailNewActivity) {
                        ((SpecialSubDetailNewActivity)getActivity()).setHighOpinion(true);
                    }

                    // The network request runs on CommonTaskExecutor instead of the UI thread, and
                    // the final subjectInfo captured above is read from that thread.
                    CommonTaskExecutor.execute(new Runnable() {

                        @Override
                        public void run() {

                            // By the time the task runs, the activity may be gone; then no request
                            // is made.
                            if (getActivity() == null) {
                                return;
                            }
                            GiveHighOpinionProtocol p = new GiveHighOpinionProtocol(getActivity());
                            p.setPath(PathAnalysis.getPath());
                            // The middle argument 1 matches the type set on the HighOpinionInfo
                            // above.
                            p.setInput(subjectInfo.getSubId(), 1,
                                    subjectInfo.getSubType()).request();

                        }
                    });

                }
                else {
                    // A subject already approved gets a short toast instead of a second approval.
                    getActivity().showToastSafe(R.string.comment_approvaled, Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    /**
     * The body is empty, so calling this has no effect for either value of isScrollType.
     */
    public void setPinnerHeaderClick(boolean isScrollType) {

    }
}
