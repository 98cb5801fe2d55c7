package com.welnevan.lib.img.avatar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.easemob.util.ImageUtils;
import com.evtetix.lib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picture at extra "path" to its centred square, scaled by the optional extra
 * "imageSize", and on OK returns the saved JPEG's path as "path".
 */
public class CropImageActivity extends Activity implements View.OnClickListener {
    /** Large pictures are decoded at a power-of-two fraction that keeps both sides at least this. */
    private static final int MIN_SIDE = 640;
    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        String path = getIntent().getStringExtra("path");
        Bitmap src = ImageUtils.decodeScaleImage(path, MIN_SIDE, MIN_SIDE);
        // A picture that cannot be decoded closes the screen without calling setResult, so the
        // caller gets the default cancelled result.
        if (src == null) {
            finish();
            return;
        }
        // The crop is the largest centred square; an 800x600 picture gives side 600, cut from
        // x=100, y=0.
        int side = Math.min(src.getWidth(), src.getHeight());
        float scale = getIntent().getFloatExtra("imageSize", 1f);
        Matrix matrix = new Matrix();
        // Scaling comes before the EXIF turn, and createBitmap applies both to the cut square;
        // imageSize 0.5 turns that 600 square into 300x300.
        matrix.postScale(scale, scale);
        matrix.postRotate(getExifDegrees(path));
        cropped = Bitmap.createBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side, matrix, true);
        ((ImageView) findViewById(R.id.crop_iv)).setImageBitmap(cropped);
        findViewById(R.id.ok_btn).setOnClickListener(this);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok_btn) {
            // Every OK writes the same cache file, so the caller must read the result before the
            // next crop replaces it.
            File file = new File(getCacheDir(), "crop.jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                // RESULT_OK is set only when opening and writing the file raise no IOException.
                setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Both buttons close the screen; cancel keeps the default cancelled result.
        finish();
    }

    /**
     * Camera pictures are often stored sideways, with the turn noted in their EXIF data.
     */
    private static int getExifDegrees(String path) {
        try {
            // Flipped and transposed orientations, a missing tag and unreadable files all give 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
