/*
 * Describes a pop-up or launch banner: id, end time, banner and image types, display flags, launch
 * info, raw image bytes, icon, timeout and click/action URLs. clone goes through copy, so both
 * return the same kind of result. Enum values are stored as chosen and are never inspected by this
 * class.
 */
package unnamed;

import com.priravan.market.model.LaunchBaseInfo;

public class PopBannerInfo extends BaseInfo implements Cloneable{
    public enum ImageType {
        StaticType, DynamicType,
    }

    public enum BannerType {
        /**
         * The inline numbers match each constant's ordinal, so inserting or reordering constants
         * changes ordinal() for every later one.
         */
        GifType/*0*/, PopType/*1*/, PagingType/*2*/, CheckSpaceType/*3*/, QuickIcon/*4*/
    }
    
        private String bannerId;
        private long endTime;
        private BannerType bannerType;
        private ImageType imageType;
        private int popShow;
        private int closeFlag;
        private int showTagFlag;
        private LaunchBaseInfo bannerLaunchInfo;
        /**
         * Stored and returned by reference, so changing the array after setData or getData also
         * changes this banner's bytes.
         */
        private byte[] data;
        /**
         * Starts as an empty string, while the other reference fields start as null.
         */
        private String iconUrl = "";
        
        
        private int timeout;
        private String clickUrl;
        private String actionUrl;
        




        /**
         * Delegates to copy, so the result can be null even though the signature allows throwing.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            return copy();
        }

        public String getIconUrl() {
            return iconUrl;
        }

        /**
         * Overrides the BaseInfo accessor to use bannerLaunchInfo, and setLaunchInfo writes the
         * same field.
         */
        @Override
        public LaunchBaseInfo getLaunchInfo() {
            return bannerLaunchInfo;
        }
        public BannerType getBannerType() {
            return bannerType;
        }
        public void setBannerType(BannerType bannerType) {
            this.bannerType = bannerType;
        }
        public ImageType getImageType() {
            return imageType;
        }
        public void setImageType(ImageType imageType) {
            this.imageType = imageType;
        }
        public int getPopShow() {
            return popShow;
        }
        public void setPopShow(int popShow) {
            this.popShow = popShow;
        }


        public int getCloseFlag() {
            return closeFlag;
        }
        public void setCloseFlag(int closeFlag) {
            this.closeFlag = closeFlag;
        }
        public int getShowTagFlag() {
            return showTagFlag;
        }

      
        public int getTimeout() {
            return timeout;
        }


        public String getClickUrl() {
            return clickUrl;
        }


        public String getActionUrl() {
            return actionUrl;
        }
        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }
        @Override
        public void setLaunchInfo(LaunchBaseInfo launchInfo) {
            this.bannerLaunchInfo = launchInfo;
        }
        public long getEndTime() {
            return endTime;
        }
        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }
        
    
        public byte[] getData() {
            return data;
        }
        public void setData(byte[] data) {
            this.data = data;
        }
        public String getBannerId() {
            return bannerId;
        }
        public void setBannerId(String bannerId) {
            this.bannerId = bannerId;
        }


        public void setShowTagFlag(int showTagFlag) {
            this.showTagFlag = showTagFlag;
        }

        /**
         * Any int is stored without a range check or unit conversion.
         */
        public void setTimeout(int timeoutSec) {
            this.timeout = timeoutSec;
        }


        public void setClickUrl(String clickUrl) {
            this.clickUrl = clickUrl;
        }


        public void setActionUrl(String actionUrl) {
            this.actionUrl = actionUrl;
        }


        /**
         * A shallow copy, so data and bannerLaunchInfo are shared with the original. A
         * CloneNotSupportedException is logged and null is returned.
         */
        public PopBannerInfo copy() {
            PopBannerInfo obj = null;
            try {
                obj = (PopBannerInfo)super.clone();
            } catch (CloneNotSupportedException e) {
                Logger.printStackTrace(e);
            }
            return obj;
        }

        /**
         * Leaves out data, clickUrl and actionUrl, so a logged banner does not show the byte array
         * or those URLs.
         */
        @Override
        public String toString() {
            return "PopBannerInfo [bannerId=" + bannerId + ", iconUrl=" + iconUrl
                    + ", endTime=" + endTime + ", bannerType=" + bannerType
                    + ", imageType=" + imageType + ", popShow=" + popShow
                    + ", closeFlg=" + closeFlag + ", showTagFlg="
                    + showTagFlag + ", launchInfo=" + bannerLaunchInfo
                    + ", mTimeout=" + timeout + "]";
        }

  
}
