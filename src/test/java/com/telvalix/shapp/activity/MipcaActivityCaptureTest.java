/*
 * Robolectric test of the QR scanner screen: once the preview surface exists the activity previews
 * from the camera, decodes a QR code from a preview frame, finishes with the text as an OK result
 * and releases the camera. The frame is built in the test with ZXing's encoder, so decoding runs
 * on a known image.
 */
package com.telvalix.shapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MipcaActivityCaptureTest {

    @Test
    public void returnsTheTextOfTheQrCodeInAPreviewFrame() throws Exception {
        ActivityController<MipcaActivityCapture> controller = Robolectric.buildActivity(MipcaActivityCapture.class).setup();
        MipcaActivityCapture activity = controller.get();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) activity.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        // The test fires surfaceCreated on every registered callback itself; the camera is
        // expected to be previewing only after that.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The camera is read from the activity's private field named camera by reflection.
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        assertTrue(shadowOf(camera).isPreviewing());

        // An NV21 frame of the preview size: white luminance with the QR code in the middle, neutral chroma.
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = "http://zwdt.sh.gov.cn/zwdtSW/item.do?id=42";
        // The code is rendered at 300x300 pixels; the preview must be at least that large in each
        // direction, or left and top go negative and writes land outside the luminance plane.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // NV21 holds width*height luminance bytes followed by half as many interleaved chroma
        // bytes; for a 640x480 preview that is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Luminance 255 is white, giving the decoder a blank background.
        Arrays.fill(frame, (byte) 255);
        // 128 is zero chroma, so the second plane adds no colour.
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        // Centred offsets: with a 640x480 preview, left = (640 - 300) / 2 = 170 and top = (480 -
        // 300) / 2 = 90.
        int left = (size.width - qr.getWidth()) / 2, top = (size.height - qr.getHeight()) / 2;
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                if (qr.get(x, y)) {
                    // A dark module becomes luminance 0 at row top + y, using size.width as the
                    // row stride, and column left + x.
                    frame[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        // The assertions follow with no waiting, so delivering this one frame must be enough to
        // decode and finish.
        shadowOf(camera).invokePreviewCallback(frame);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(text, shadowOf(activity).getResultIntent().getStringExtra("result"));
        // A successful scan also releases the camera.
        assertTrue(shadowOf(camera).isReleased());
    }
}
