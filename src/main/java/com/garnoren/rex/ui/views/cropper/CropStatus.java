/*
 * States a crop can report: started, succeeded, failed with an error, or refused because a gesture
 * is still in progress.
 */
package com.garnoren.rex.ui.views.cropper;

public enum CropStatus {
    STARTED, SUCCESS, ERROR, FAILURE_GESTURE_IN_PROCESS
}
