/*
 * Loads a subject's detail items and its comments in one batched call, with both requests writing
 * into the first list of result. After a 200 status it appends a background image item built from
 * the URL that SubjectDetailList saved in preferences. That item therefore follows every detail
 * item from this call.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.SubjectDetailCommentInfo;
import com.priravan.market.model.SubjectInfoNew;

import java.util.List;

/**
 * 加载专题列表以及留言信息
 * 
 */
public class SubjectDetailLoader extends BatchCallProtocol {
    public SubjectDetailLoader(Context context) {
        super(context);
    }

    public int loadSubjectDetail(List<SubjectCommentList> result, String path,
            int type, int srcPosition, String threadName) {
        // Returns 0 rather than an HTTP status, and sends nothing, when result is empty or its
        // first entry or that entry's subject info is missing.
        if (null == result || result.size() <= 0) {
            return 0;
        }
        SubjectCommentList outputList = result.get(0);
        if(null==outputList)
            return 0;
        SubjectInfoNew subjectInfo = outputList.getSubjectInfo();
        if (null == subjectInfo) {
        	 return 0;
        }
        // The path is set on the batch and on each request separately.
        setPath(path);
        SubjectDetailList detailList;
        if (null == threadName) {
            detailList = new SubjectDetailList(mContext);
        } else {
            detailList = new SubjectDetailList(mContext, threadName);
        }
        detailList.setPath(path);
        // The detail request asks for 20 entries starting at index 0 for this subject, with the
        // caller's type and source position.
        detailList.setInput(0, 20, subjectInfo.getId(), type, srcPosition)
                .setOutput(outputList);
        SubjectDetailComments comments = new SubjectDetailComments(mContext);
        comments.setPath(path);// 构造留言请求
        // The comment request also starts at 0 and asks for 20 entries, filling the whole result
        // list with this subject info.
        comments.setInput(subjectInfo.getId(), FeedKeyInfo.featureTag(subjectInfo.getId()),0, 20)
                .setOutput(result, null, 0, subjectInfo);
        int status = createBatch(detailList, comments)
                .addRequests(detailList, comments).send();
        if (status == 200) {
            PositionInfo subjectImg = new PositionInfo();
            // Position and total take the value and size of the single banner image load type.
            subjectImg.setPosition(ImageLoader4.ImageLoadType.ICON_BANNER_SINGLE_IMAGELOAD.getValue());
            subjectImg.setTotal(ImageLoader4.ImageLoadType.ICON_BANNER_SINGLE_IMAGELOAD.getSize());
            subjectImg.setSubtitle(AppPrefs2.getInstance(mContext).getSubjectDetailImgUrl());
            subjectImg.setTitle(subjectImg.getSubtitle());
            subjectImg.setTypeCode(20);
            SubjectDetailCommentInfo info = new SubjectDetailCommentInfo();
            info.setStyle(2);
            info.setDetailInfo(subjectImg);
            outputList.add(info);// 配图信息一直显现在专题列表的最后
        }
        return status;
    }
}
