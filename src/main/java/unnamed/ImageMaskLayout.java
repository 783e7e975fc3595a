/*
 * Stacks a PreviewImageView and a ScanMaskView at full size, the mask added second so it draws
 * over the image, and gives both the same horizontal padding when constructed; setting the bitmap
 * and cropping go to the image view.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

public class ImageMaskLayout extends RelativeLayout {
    private int horizontalPadding = 20;
    private PreviewImageView imageView;
    private ScanMaskView maskView;

    public ImageMaskLayout(Context context) {
        super(context);
        imageView = new PreviewImageView(context);
        maskView = new ScanMaskView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(imageView, params);
        addView(maskView, params);
        imageView.setHorizontalPadding(horizontalPadding);
        maskView.setHorizontalPadding(horizontalPadding);
    }

    /**
     * Only stores the value; the child views keep the padding passed to them in the constructor.
     */
    public void setHorizontalPadding(int horizontalPadding) {
    	this.horizontalPadding = horizontalPadding;
    }

    public void setBitmap(Bitmap bmp) {
    	imageView.setImageBitmap(bmp);
    }

    public Bitmap cropBitmap(int width, int height){
        return imageView.cropBitmap(width, height);
    }
}
