package app.system;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import com.tortetor.assistivetouch.EasyTouchApplication;

/**
 * Flashlight through the camera torch (API 23+). The torch state itself is recorded on the
 * application by the service's torch callback.
 */
public class FlashlightController {

    private Context context;
    private CameraManager cameraManager;
    /** true while the torch is on because this controller turned it on */
    private boolean turnedOn;

    public FlashlightController(Context context) {
        this.context = context;
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    public void setFlashOn(boolean on) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        try {
            for (String cameraId : cameraManager.getCameraIdList()) {
                if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    cameraManager.setTorchMode(cameraId, on);
                    turnedOn = on;
                    return;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    public boolean isFlashOn() {
        return ((EasyTouchApplication) context.getApplicationContext()).isFlashOn;
    }

    /**
     * Turns the torch off if this controller turned it on.
     */
    public void release() {
        if (turnedOn)
            setFlashOn(false);
    }

}
