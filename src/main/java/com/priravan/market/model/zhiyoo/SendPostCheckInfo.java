package com.priravan.market.model.zhiyoo;

public class SendPostCheckInfo{
    
    /**
     * Kept as an int flag, while ForumDetailInfo keeps the matching value as a boolean.
     */
    private int allowimg;
    
    private String imgtype;
    
    private long allowsize;
    
    

    /**
     * @return the allowimg
     */
    public int getAllowimg() {
        return allowimg;
    }

    /**
     * @param allowimg the allowimg to set
     */
    public void setAllowimg(int allowimg) {
        this.allowimg = allowimg;
    }

    /**
     * @return the imgtype
     */
    public String getImgtype() {
        return imgtype;
    }

    /**
     * @param imgtype the imgtype to set
     */
    public void setImgtype(String imgtype) {
        this.imgtype = imgtype;
    }

    /**
     * @return the allowsize
     */
    public long getAllowsize() {
        return allowsize;
    }

    /**
     * @param allowsize the allowsize to set
     */
    public void setAllowsize(long allowsize) {
        this.allowsize = allowsize;
    }

    /**
     * Used for logging and debugging; a null imgtype prints as "null".
     */
    public String toString(){
        return "[allowimg = " + allowimg + ",imgtype = " + imgtype + ",allowsize = " + allowsize +"]";
    }
}
