/*
 * Loads a subject's detail and its first page of comments in one batched request, then appends a
 * banner entry to the first group if the batch succeeds. requestData reads the subject from the
 * first element of data. It wires a SpecialSubjectDetailNewProtocol whose output is that group and
 * a SubjectDetailCommentListProtocol whose output is the whole list. Both run through the
 * inherited BatchProtocol request.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.model.BannerImageInfo;
import com.priravan.market.model.HighOpinionInfo;
import com.priravan.market.model.SubjectDetailCommentGroupInfo;
import com.priravan.market.model.SubjectDetailCommentInfo;
import com.priravan.market.model.SubjectInfoNew;
import com.priravan.market.persist.DataPrefBranch;

import java.util.List;

public class SubjectDetailCommentProtocol extends BatchProtocol {
    public SubjectDetailCommentProtocol(Context context) {
        super(context);
    }

    /**
     * Returns the batch status. Returns 0 without sending anything when data is null or empty, or
     * when its first group or that group's subject is null. The first group serves both as the
     * detail protocol's output and as the target of the appended banner.
     */
    public int requestData(List<SubjectDetailCommentGroupInfo> data, String path,
                           int appVersion, int appVersionCode, String accessToken) {

        int status = 0;
        if (data != null && data.size() > 0) {

            SubjectDetailCommentGroupInfo info = data.get(0);
            if (info == null) return status;
            SubjectInfoNew subjectInfo = info.getSubjectInfo();

            if (subjectInfo == null) return status;

            // The same path is set on the batch and on each sub-protocol below.
            setPath(path);

            SpecialSubjectDetailNewProtocol subProtocol;

            // A null token selects the constructor without a token. Any token is passed only to
            // the detail protocol, not to the comment protocol.
            if(accessToken == null){
                subProtocol = new SpecialSubjectDetailNewProtocol(mContext);
            } else {
                subProtocol = new SpecialSubjectDetailNewProtocol(mContext, accessToken);
            }

            subProtocol.setPath(path);

            // Both sub-requests use the subject's id and start at 0 with a size of 20.
            subProtocol.setInput(0, 20, subjectInfo.getSubId(), //专题ID
                    appVersion, appVersionCode).setOutput(info);

            SubjectDetailCommentListProtocol commentProtocol = new SubjectDetailCommentListProtocol(mContext);
            commentProtocol.setPath(path);
            commentProtocol.setInput(subjectInfo.getSubId(),
                    HighOpinionInfo.getApprovalCommentCat(subjectInfo.getSubId()), 0, 20).setOutput(data, null, 0, subjectInfo);

            // setInput and setOutput register the two sub-protocols with the batch before
            // request() sends them.
            setInput(subProtocol, commentProtocol);
            setOutput(subProtocol, commentProtocol);
            status = request();

            // The banner is added only on status 200. Its size comes from the single-banner image
            // loader type, and the same preference URL is used for both 3G and WiFi.
            if (status == 200) {
                BannerImageInfo imgInfo = new BannerImageInfo();

                // 设置APP图片的宽度
                imgInfo.setImageW((int) (AsyncImageLoader.EImageLoaderType.
                        ICON_BANNER_SINGLE_IMAGELOAD.getIconWidth()));

                // 设置APP图片的高度
                imgInfo.setImageH((int) (AsyncImageLoader.EImageLoaderType.
                        ICON_BANNER_SINGLE_IMAGELOAD.getIconHeight()));
                // 设置3G环境下下载的URL地址
                imgInfo.setImage3GURL(DataPrefBranch.getInstance(mContext)
                        .getSubjectDetailImgUrl());
                // 设置WIFI环境下下载的URL地址
                imgInfo.setImageWifiUrl(imgInfo.getImage3GURL());

                // Type 20 and type info 2 are fixed values set on every appended banner item.
                imgInfo.setType(20);
                SubjectDetailCommentInfo subjectInfoItem = new SubjectDetailCommentInfo();
                subjectInfoItem.setTypeInfo(2);
                subjectInfoItem.setBannerInfo(imgInfo);

                info.addInfo(subjectInfoItem);
            }
        }

        return status;
    }
}
