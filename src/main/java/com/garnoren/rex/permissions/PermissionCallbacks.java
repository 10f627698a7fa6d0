package com.garnoren.rex.permissions;

import android.content.pm.PackageManager;

import com.annimon.stream.function.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class that assists in holding all the callbacks that can be registered. The callbacks are
 * executed based on the way the permission were granted:
 * <ul> <li>All permissions granted - a single callback will be triggered when all the
 *   permissions were granted.</li>
 * <li>Show rationale - some of the permissions have previously been denied, and
 *   {@link androidx.core.app.ActivityCompat#shouldShowRequestPermissionRationale(android.app.Activity, String)} returns
 *   true.</li>
 * <li>Finally - at the end of permission request and/or check</li>
 * </ul>
 */

public class PermissionCallbacks {
  private final Runnable onAllGranted;
  private final Consumer<List<String>> onGrantedCallback;
  private final Runnable onRationaleGranted;
  private final Consumer<List<String>> onRationaleGrantedCallback;
  private final Runnable onRationaleDenied;
  private final Consumer<List<String>> onRationaleDeniedCallback;
  private final Runnable onFinally;

  /**
   * This maps each permission to the rationale state recorded before the request.
   */
  private final Map<String, Boolean> grantedMap = new HashMap<>();

  PermissionCallbacks(Runnable onAllGranted, Runnable onRationaleGranted,
                      Runnable onRationaleDenied, Runnable onFinally, Consumer<List<String>> onGrantedCallback,
                      Consumer<List<String>> onRationaleGrantedCallback, Consumer<List<String>> onRationaleDeniedCallback) {
    this.onAllGranted = onAllGranted;
    this.onRationaleGranted = onRationaleGranted;
    this.onRationaleDenied = onRationaleDenied;
    this.onFinally = onFinally;

    this.onGrantedCallback = onGrantedCallback;
    this.onRationaleGrantedCallback = onRationaleGrantedCallback;
    this.onRationaleDeniedCallback = onRationaleDeniedCallback;
  }

  /**
   * Ensure that the callbacks are executed in the order, above
   *
   * @param permissions An array of permissions that were requested
   * @param grantResults An array of results for the request
   */
  void dispatch(String[] permissions, int[] grantResults, boolean[] shouldShowRationale) {
    List<String> granted = new ArrayList<>(permissions.length);
    List<String> grantedWithRationale = new ArrayList<>(permissions.length);
    List<String> denied = new ArrayList<>(permissions.length);

    for (int i = 0; i < permissions.length; i ++) {
      if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
        granted.add(permissions[i]);
      } else {
        // Every non-granted permission must have been recorded with setShowRationale first,
        // because a missing entry cannot be unboxed to boolean.
        boolean requestRationale = this.grantedMap.get(permissions[i]);

        // Without any rationale-denied callback, every non-granted permission goes to
        // grantedWithRationale and denied stays empty.
        if (this.onRationaleDeniedCallback != null || this.onRationaleDenied != null) {
          // if a rationale has been shown, then the permission can be in any of the two
          // categories below: (@see {@link androidx.core.app.ActivityCompat#shouldShowRequestPermissionRationale(android.app.Activity, String)}
          if (requestRationale || shouldShowRationale[i]) grantedWithRationale.add(permissions[i]);
          else denied.add(permissions[i]);
        } else {
          // no rationale-denied callbacks registered
          grantedWithRationale.add(permissions[i]);
        }
      }
    }

    // if we have a runnable for "all granted" and the lists confirm it, then run that runnable
    // if not run a callback (if registered) for the listed granted permission
    if (this.onAllGranted != null && granted.size() > 0 && grantedWithRationale.size() == 0 && denied.size() == 0)
      this.onAllGranted.run();
    else if (this.onGrantedCallback != null && granted.size() > 0)
      this.onGrantedCallback.accept(granted);

    // run runnables/callbacks for rationale granted permissions
    if (grantedWithRationale.size() > 0) {
      if (this.onRationaleGranted != null) this.onRationaleGranted.run();
      if (this.onRationaleGrantedCallback != null) this.onRationaleGrantedCallback.accept(grantedWithRationale);
    }

    // run runnables/callbacks for the denied permissions
    if (denied.size() > 0) {
      if (this.onRationaleDenied != null) this.onRationaleDenied.run();
      if (this.onRationaleDeniedCallback != null) this.onRationaleDeniedCallback.accept(denied);
    }

    // finally, if we have a runnable, run it
    if (this.onFinally != null) this.onFinally.run();
  }

  /**
   * Save the necessary information for later determination
   *
   * @param permission The permission name
   * @param requestedRationale If the request is requesting a rationale
   */
  void setShowRationale(String permission, boolean requestedRationale) {
    // A later call for the same permission overwrites the earlier value.
    this.grantedMap.put(permission, requestedRationale);
  }
}
