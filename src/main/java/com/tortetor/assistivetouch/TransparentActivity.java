/*
 * Takes one screenshot through MediaProjection. onCreate asks for consent, onActivityResult keeps
 * the projection and schedules startCapture, and startCapture mirrors the whole display into an
 * ImageReader. The first frame that arrives is converted to a bitmap, written as a PNG under the
 * app's Pictures folder and announced to the media scanner. Then every capture object is released
 * and the activity finishes. The captured flag and release together keep any later frame from
 * being handled.
 */
package com.tortetor.assistivetouch;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tortetor.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Screenshot below SDK 28: asks for screen-capture consent, grabs one frame through an
 * ImageReader, saves it as a PNG and closes.
 */
public class TransparentActivity extends AppCompatActivity {
    /**
     * Checked in onActivityResult, so any other result only closes the activity.
     */
    private static final int REQUEST_CAPTURE = 10055;
    private MediaProjectionManager projectionManager;
    private MediaProjection projection;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;
    /**
     * Set by the first handled frame; frames queued before the reader closes then return early.
     */
    private boolean captured;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyLanguage(this);
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A denied consent, or a result for another request, closes the activity without
        // capturing.
        if (requestCode != REQUEST_CAPTURE || resultCode != RESULT_OK) {
            finish();
            return;
        }
        projection = projectionManager.getMediaProjection(resultCode, data);
        // Give the consent dialog time to leave the screen before the frame is taken.
        new Handler(Looper.getMainLooper()).postDelayed(this::startCapture, 500);
    }

    private void startCapture() {
        // The delayed run may land after finish, or after onDestroy's release has nulled the
        // projection; in that case nothing is started.
        if (projection == null || isFinishing()) {
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics includes the system bar areas, so the capture is the full panel, for
        // example 1080×2400 rather than the app's window area.
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;
        // Four bytes per pixel, matching the ARGB_8888 bitmap that toBitmap copies into; up to two
        // images can be held at once.
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        // Android 14 refuses a capture with no callback registered.
        projection.registerCallback(new MediaProjection.Callback() {
        }, null);
        // The virtual display renders into the reader's surface, so each mirrored frame raises an
        // image-available event.
        virtualDisplay = projection.createVirtualDisplay("screenshot", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
        imageReader.setOnImageAvailableListener(reader -> {
            if (captured) {
                return;
            }
            // One frame is all a screenshot needs: take the one that just arrived.
            Image image = reader.acquireNextImage();
            if (image == null) {
                return;
            }
            captured = true;
            Bitmap bitmap = toBitmap(image, width, height);
            // The image is closed as soon as its pixels are copied, which returns its buffer to
            // the reader.
            image.close();
            // The app's own Pictures folder needs no storage permission.
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    "Screenshots/screenshot_" + System.currentTimeMillis() + ".png");
            boolean saved = save(bitmap, file);
            // Released before the toast and finish so no further frames are produced; release also
            // detaches this listener.
            release();
            if (saved) {
                Toast.makeText(this, getString(R.string.screenshot_saved, file.getAbsolutePath()), Toast.LENGTH_SHORT).show();
                // The scan broadcast lets gallery apps index the new file.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            }
            finish();
        }, new Handler(Looper.getMainLooper()));
    }

    /**
     * Example: width 1080, pixelStride 4 and rowStride 4352 give paddedWidth 1088. A 1088-pixel
     * row takes exactly 4352 bytes, so the buffer copies row for row, and the result is cropped to
     * the left 1080 columns.
     */
    private Bitmap toBitmap(Image image, int width, int height) {
        Image.Plane plane = image.getPlanes()[0];
        int pixelStride = plane.getPixelStride();
        int rowStride = plane.getRowStride();
        // Rows may be padded past width * pixelStride: copy into a wider bitmap, then crop.
        int paddedWidth = rowStride / pixelStride;
        Bitmap padded = Bitmap.createBitmap(paddedWidth, height, Bitmap.Config.ARGB_8888);
        padded.copyPixelsFromBuffer(plane.getBuffer());
        return paddedWidth == width ? padded : Bitmap.createBitmap(padded, 0, 0, width, height);
    }

    private boolean save(Bitmap bitmap, File file) {
        // If the Screenshots folder cannot be created, opening the stream throws and save returns
        // false.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // compress returns false if encoding fails; the quality argument has no effect on
            // lossless PNG.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            AppUtils.log("screenshot not saved: " + e);
            return false;
        }
    }

    /**
     * The virtual display goes first so it stops drawing into the reader's surface before the
     * reader closes. Each object is nulled once released, so a second call, from onDestroy after
     * the listener, does nothing.
     */
    private void release() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (imageReader != null) {
            imageReader.setOnImageAvailableListener(null, null);
            imageReader.close();
            imageReader = null;
        }
        if (projection != null) {
            projection.stop();
            projection = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Covers the activity closing before any frame arrived.
        release();
        super.onDestroy();
    }
}
