/*
 * Lets the user crop an image given by the intent's data URI. It decodes the image, rotates it by
 * its EXIF orientation and shows it in a CropImageView with cancel and use buttons. Use writes a
 * 120 by 120 crop as a JPEG to a fixed cache file and returns RESULT_OK. Cancel returns
 * RESULT_CANCELED. A decode error, out-of-memory error or null bitmap finishes without setting a
 * result.
 */
package com.priravan.market.ui;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import unnamed.CropImageView;
import unnamed.Logger;
import unnamed.StorageDirs;

public class CorpBitmapActivity extends MarketBaseActivity {

    @Override
    protected boolean allowsTranslucentStatus() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout.LayoutParams params;
        RelativeLayout layout = new RelativeLayout(this);
        final CropImageView imageView = new CropImageView(this);
        Uri uri = getIntent().getData();
        Bitmap bitmap = null;

        try {
            InputStream in = getContentResolver().openInputStream(uri);

            BitmapFactory.Options opts = new BitmapFactory.Options();
            int length = in.available();
            // The sample size comes from the available byte count. Up to 2 MiB it decodes at full
            // size. Above that it uses 2, which halves each side: a 3,000,000-byte stream gives a
            // 4000 by 3000 image decoded as 2000 by 1500.
            if (length > 1048576) {
                if (length <= 1048576 * 2) {
                    opts.inSampleSize = 1;
                } else {
                    opts.inSampleSize = 2;
                }
            }

            bitmap = BitmapFactory.decodeStream(in, null, opts);
        } catch (Exception e) {
            Logger.logException(e);
            finish();
            return;
        } catch (OutOfMemoryError e) {
            Logger.logException(e);
            finish();
            return;
        }

        // For file URIs the path comes straight from the URI. Other schemes look up the MediaStore
        // DATA column, and if the cursor is null or lacks the column, the URI path is kept.
        String path = uri.getPath();
        Logger.verbose("uri " + uri);

        if (!"file".equals(uri.getScheme())) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri,
                    filePathColumn, null, null, null);
            if (cursor != null) {
                try {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                    cursor.moveToFirst();
                    path = cursor.getString(columnIndex);
                } catch (IllegalArgumentException e) {
                    Logger.logException(e);
                }
            }
        }

        // The EXIF orientation is read from the resolved file path.
        int degree = readExifOrientation(path);
        Logger.debug("degree = " + degree);
        if (degree != 0) {
            bitmap = rotateBitmap(degree, bitmap);
        }

        // This check follows the rotation, so it also catches a failed rotation, which returns
        // null.
        if (bitmap == null) {
            finish();
            return;
        }

        imageView.setBitmap(bitmap);

        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layout.addView(imageView, params);

        Button btnCancel = new Button(this);
        btnCancel.setText(2131558612);
        btnCancel.setTextColor(Color.WHITE);
        btnCancel.setBackgroundResource(2131231042);
        btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                CorpBitmapActivity.this.setResult(RESULT_CANCELED);
                finish();
            }
        });

        // Both buttons are 70 by 35 dp and are pinned to the bottom corners, 20 dp from the sides
        // and 30 dp from the bottom.
        params = new RelativeLayout.LayoutParams(
                dpToPx(70), dpToPx(35));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.leftMargin = dpToPx(20);
        params.bottomMargin = dpToPx(30);
        layout.addView(btnCancel, params);

        Button btnUse = new Button(this);
        btnUse.setText(2131559523);
        btnUse.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        btnUse.setTextColor(Color.WHITE);
        btnUse.setBackgroundResource(2131231566);
        btnUse.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The crop is always scaled to 120 by 120, and each use overwrites the same
                // avatar_corp_cache file.
                Bitmap newBitmap = imageView.getCroppedBitmap(120, 120);
                File file = new File(StorageDirs.getScreenDirectory() + "/avatar_corp_cache");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } catch (Exception e) {
                    Logger.logException(e);
                }
                // RESULT_OK is set even when writing the file threw, because the catch only logs.
                CorpBitmapActivity.this.setResult(RESULT_OK);
                finish();
            }
        });
        params = new RelativeLayout.LayoutParams(
                dpToPx(70), dpToPx(35));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.rightMargin = dpToPx(20);
        params.bottomMargin = dpToPx(30);
        layout.addView(btnUse, params);

        setContentView(layout);
    }

    /**
     * Maps the EXIF rotate tags to 90, 180 or 270 degrees. Any other orientation, such as
     * undefined or the mirrored values, yields 0, and so does any exception while reading.
     */
    private int readExifOrientation(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: {
                    degree = 90;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_180: {
                    degree = 180;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_270: {
                    degree = 270;
                    break;
                }
            }
            Logger.verbose("path " + path);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return degree;
    }

    /**
     * Returns a new bitmap rotated by the given number of degrees and recycles the source; for
     * example, 90 degrees turns 400 by 300 into 300 by 400. On an exception or out-of-memory error
     * it returns null and leaves the source unrecycled.
     */
    private Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        Bitmap returnBm = null;
        if (bitmap == null) {
            return returnBm;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            returnBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            bitmap.recycle();
        } catch (Exception e) {
            Logger.logException(e);
        } catch (OutOfMemoryError e) {
            Logger.logException(e);
        }
        return returnBm;
    }
}
