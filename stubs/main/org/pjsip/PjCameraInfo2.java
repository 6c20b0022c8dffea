// Stand-in for the PJSIP camera helper that ships with the native SDK (org.pjsip), which can't be
// had: it hands the SDK the camera manager and counts the cameras.
package org.pjsip;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;

import log.Logger;

/**
 * The cameras that pjsip's Android camera2 video device uses. AppSdk3.initPjsip hands it the
 * system CameraManager before the SIP stack starts; the native video layer then counts the
 * cameras through it.
 */
public class PjCameraInfo2 {

    private static CameraManager cameraManager;

    public static void SetCameraManager(CameraManager manager) {
        cameraManager = manager;
    }

    /**
     * The number of cameras the device has: 0 before SetCameraManager, or when the camera
     * service cannot be asked.
     */
    public static int GetCameraCount() {
        if (cameraManager == null) {
            return 0;
        }
        try {
            return cameraManager.getCameraIdList().length;
        } catch (CameraAccessException | RuntimeException e) {
            Logger.error(e, "PjCameraInfo2 GetCameraCount");
            return 0;
        }
    }
}
