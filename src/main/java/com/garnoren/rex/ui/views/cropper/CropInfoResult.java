/*
 * Wraps a CropInfo with a crop status. Only success carries a CropInfo; failure and error leave
 * getCropInfo returning null.
 */
package com.garnoren.rex.ui.views.cropper;

public class CropInfoResult {

    private final CropInfo cropInfo;
    private final CropStatus status;

    private CropInfoResult(CropInfo cropInfo, CropStatus status) {
        this.cropInfo = cropInfo;
        this.status = status;
    }

    public CropInfo getCropInfo() {
        return cropInfo;
    }

    public static CropInfoResult failure() {
        return new CropInfoResult(null, CropStatus.FAILURE_GESTURE_IN_PROCESS);
    }

    public static CropInfoResult success(CropInfo cropInfo) {
        return new CropInfoResult(cropInfo, CropStatus.SUCCESS);
    }

    public static CropInfoResult error() {
        return new CropInfoResult(null, CropStatus.ERROR);
    }

}
