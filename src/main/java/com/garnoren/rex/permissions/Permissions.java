package com.garnoren.rex.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.garnoren.rex.R;
import com.garnoren.rex.utils.AppDataUtils;
import com.garnoren.rex.utils.AppUtils;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

/**
 * A class to help with checking and requesting permissions.
 */
public class Permissions {

  /**
   * Keeps track of permission requests.
   */
  private static final LruCache<Integer, PermissionCallbacks> pendingRequests = new LruCache<>(2);

  /**
   * Create a new {@link Builder} that can be used to check and request permissions. This method
   * will associate this instance with the provided activity.
   *
   * @param activity The activity to associate with the permission requests
   * @return A {@link Builder}
   */
  public static Builder forActivity(Activity activity) {
    // The Activity is held strongly by its host for as long as the builder lives.
    return new Builder(new ActivityHost(activity));
  }

  private static void requestPermissions(Activity activity, int requestCode, String... permissions) {
    // Only the permissions still denied are passed to the system, so the result arrays cover that
    // subset rather than everything the builder holds.
    String[] deniedList = getDeniedPermissions(activity, permissions);
    ActivityCompat.requestPermissions(activity, deniedList, requestCode);
  }

  private static void requestPermissions(Fragment fragment, int requestCode, String... permissions) {
    // When the fragment is detached, no request is made and the callbacks stay in pendingRequests
    // until they are evicted.
    if (fragment.getContext() == null) {
      return;
    }
    String[] deniedList = getDeniedPermissions(fragment.getContext(), permissions);
    fragment.requestPermissions(deniedList, requestCode);
  }

  public static boolean hasPermissions(Context context, String... permissions) {
    // Below API 23 permissions are granted at install time, so this always reports true there.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
      Stream.of(permissions)
        .allMatch(p -> isGranted(context, p));
  }

  private static String[] getDeniedPermissions(Context context, String... permissions) {
    return Stream.of(permissions)
      .filter(p -> isDenied(context, p))
      .toList()
      .toArray(new String[]{});
  }

  private static boolean isDenied(Context context, String permission) {
    return ContextCompat.checkSelfPermission(context, permission)
      != PackageManager.PERMISSION_GRANTED;
  }

  private static boolean isGranted(Context context, String permission) {
    return ContextCompat.checkSelfPermission(context, permission)
      == PackageManager.PERMISSION_GRANTED;
  }

  public static void onRequestPermissionsResult(Fragment fragment, int requestCode,
      String[] permissions, int[] grantResults) {
    dispatchResult(new FragmentHost(fragment), requestCode, permissions, grantResults);
  }

  public static void onRequestPermissionsResult(Activity activity, int requestCode,
      String[] permissions, int[] grantResults) {
    dispatchResult(new ActivityHost(activity), requestCode, permissions, grantResults);
  }

  private static void dispatchResult(PermissionHost host, int requestCode, String[] permissions, int[] grantResults) {
    PermissionCallbacks callbacks;

    // Look up the callbacks registered for this request
    synchronized (pendingRequests) {
      // Removing the entry makes each request code dispatch at most once. The cache holds only two
      // entries, so a third pending request evicts the oldest, and that request's result then
      // finds no callbacks.
      callbacks = pendingRequests.remove(requestCode);
    }

    if (callbacks == null) return;

    // Only non-granted entries are asked for a rationale flag, and granted ones stay false.
    // grantResults must be at least as long as permissions.
    boolean[] showRationales = new boolean[permissions.length];
    for (int i = 0; i < permissions.length; i ++) {
      if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
        showRationales[i] = host.shouldShowRationale(permissions[i]);
      }
    }

    // Trigger callbacks
    callbacks.dispatch(permissions, grantResults, showRationales);
  }

  private static Intent createSettingsIntent(Context context) {
    Intent intent = new Intent();
    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    // The result opens this app's details screen, where the user can grant permissions the system
    // will no longer prompt for.
    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
    intent.setData(uri);
    return intent;
  }

  /**
   * The context is held weakly so a pending dialog does not keep it alive. If it has been
   * collected, nothing is shown.
   */
  private static class ShowRationale implements Runnable {
    private final String message;
    private final WeakReference<Context> contextRef;

    ShowRationale(Context context, String message) {
      this.message = message;
      this.contextRef = new WeakReference<>(context);
    }

    @Override
    public void run() {
      Context context = contextRef.get();

      if (context == null) {
        return;
      }
      new AlertDialog.Builder(context)
        .setTitle(R.string.label_permission_required)
        .setMessage(message)
        .setPositiveButton(R.string.label_continue, (d, w) -> openAppSettings(context, d, w))
        .setNegativeButton(android.R.string.cancel, null)
        .show();
    }

    private static void openAppSettings(Context context, DialogInterface dialog, int which) {
      context.startActivity(Permissions.createSettingsIntent(context));
    }
  }

  /**
   * Builder class associated with a permission host and assisting in the accumulation of
   * permissions and callbacks
   */
  public static class Builder {

    private final PermissionHost host;

    private Runnable
      onAllGranted,
      onRationaleGranted,
      onRationaleDenied,
      onFinally;
    private String[] permissions;

    private Consumer<List<String>> onGrantedCallback, onRationaleGrantedCallback, onRationaleDeniedCallback;

    private String rationaleMessage;
    /**
     * checkBeforeRequest defaults to false and showRationaleIfDenied to true.
     */
    private boolean checkBeforeRequest, showRationaleIfDenied = true;

    private int[] grantResults;

    Builder(PermissionHost host) {
      this.host = host;
    }

    /**
     * Specify the permissions to either request or check permissions for
     *
     * @param permissions An array of permissions to monitor
     * @return The same instance of the builder for chaining purposes
     */
    public Builder permissions(String... permissions) {
      this.permissions = permissions;
      return this;
    }

    /**
     * Register a runnable to show a rationale. This overrides any registered rationale display callback
     *
     * @param message The message to display in the rationale request
     * @return The instance of the builder for chaining purposes
     */
    public Builder rationale(String message) {
      // The host's context is captured now, not when the rationale runs.
      return onRationaleDenied(new ShowRationale(this.host.getContext(), message));
    }

    /**
     * Register a runnable to be run, if all the permissions registered for this builder instance
     * are granted. For multiple permission list, all permissions must be granted.
     *
     * @param resume The runnable to run if all permissions are granted
     * @return The instance of the builder for chaining purposes
     */
    public Builder onAllGranted(Runnable resume) {
      this.onAllGranted = resume;
      return this;
    }

    public Builder onRationaleDenied(Runnable onRationaleDenied) {
      this.onRationaleDenied = onRationaleDenied;
      return this;
    }

    /**
     * Trigger the permission request.
     */
    public void request() {
      // generate the callbacks
      PermissionCallbacks generated = new PermissionCallbacks(this.onAllGranted, this.onRationaleGranted,
        this.onRationaleDenied, this.onFinally, this.onGrantedCallback, this.onRationaleGrantedCallback,
        this.onRationaleDeniedCallback);

      // The order matters: the check comes first, then the rationale dialog, which needs both a
      // message and grantResults. Only when neither applies is the system request made.
      if (this.checkBeforeRequest && (host.hasPermissions(this.permissions) || !this.showRationaleIfDenied)) {
        // report all the permissions as granted
        notifyAllGranted(generated);
      } else if (this.rationaleMessage != null && this.grantResults != null) {
        // show the rationale in a modal
        showRationaleDialog(generated);
      } else {
        // request permissions
        requestPermissions(generated);
      }
    }

    private void notifyAllGranted(PermissionCallbacks callbacks) {
      int len = this.permissions.length;
      int[] granted = new int[len];
      for (int i = 0; i < len; i ++) {
        granted[i] = PackageManager.PERMISSION_GRANTED;
      }
      // Every rationale flag is false here, so onAllGranted can fire as long as at least one
      // permission is listed.
      callbacks.dispatch(this.permissions, granted, new boolean[this.permissions.length]);
    }

    /**
     * Show the registered rationale message with the registered callbacks
     */
    private void showRationaleDialog(PermissionCallbacks callbacks) {
      try {
        // grantResults is passed as the drawable resource IDs shown in the dialog header.
        Window dialogWindow = RationaleDialog.createRationaleDialog(this.host.getContext(),
          this.rationaleMessage, this.grantResults)
          .setPositiveButton(R.string.label_continue, (d, w) -> onRationaleConfirmed(callbacks, d, w))
          .setNegativeButton(R.string.label_not_now, (d, w) -> onRationaleCancelled(callbacks, d, w))
          .show().getWindow();
        // The width is 75% of the screen, so a 1080 px screen gives an 810 px dialog.
        double screenWidth = 0.75 * this.host.getScreenWidth();
        dialogWindow.setLayout((int) screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
      } catch (NullPointerException e) {
        AppUtils.logException(e);
      }
    }

    /**
     * Confirm action is executed once the rationale dialog is accepted. Requests the registered
     * permissions.
     */
    private void onRationaleConfirmed(PermissionCallbacks callbacks, DialogInterface dialog, int which) {
      // nextInt(65434) gives 0..65433, so codes fall in 100..65533 and stay within the 16 bits
      // that request codes are limited to. A code matching a pending one replaces its callbacks.
      int requestCode = new SecureRandom().nextInt(65434) + 100;
      synchronized (Permissions.pendingRequests) {
        pendingRequests.put(requestCode, callbacks);
      }

      // record the rationale status of each permission
      for (String permission : this.permissions) {
        callbacks.setShowRationale(permission, this.host.shouldShowRationale(permission));
      }
      this.host.requestPermissions(requestCode, this.permissions);
    }

    /**
     * Cancel action for the rationale dialog.
     */
    private void onRationaleCancelled(PermissionCallbacks callbacks, DialogInterface dialog, int which) {
      notifyDenied(callbacks);
    }

    /**
     * Trigger a permission request based on the permission requested
     */
    private void requestPermissions(PermissionCallbacks callbacks) {
      // With nothing left to ask, the system gets no request and all are reported granted.
      if (this.host.hasPermissions(this.permissions)) {
        notifyAllGranted(callbacks);
        return;
      }
      // This uses the same code range and cache rules as onRationaleConfirmed.
      int requestCode = new SecureRandom().nextInt(65434) + 100;
      synchronized (Permissions.pendingRequests) {
        pendingRequests.put(requestCode, callbacks);
      }

      // record the rationale status of each permission
      for (String permission : this.permissions) {
        callbacks.setShowRationale(permission, this.host.shouldShowRationale(permission));
      }
      this.host.requestPermissions(requestCode, this.permissions);
    }

    /**
     * Report to the denial callback with information on the denied permissions
     */
    private void notifyDenied(PermissionCallbacks callbacks) {
      // Every flag is set to true, so dispatch puts each reported permission in the rationale
      // group, not the denied group.
      for (String permission:this.permissions) {
        callbacks.setShowRationale(permission, true);
      }
      // Only permissions still denied are reported. If none are denied, dispatch gets empty arrays
      // and only onFinally can run.
      String[] denied = getDeniedPermissions(host.getContext(), this.permissions);
      // This builds one PERMISSION_DENIED value per entry in denied.
      int[] deniedResults = Stream.of(denied).mapToInt(p -> PackageManager.PERMISSION_DENIED).toArray();

      boolean[] shouldShowRationale = new boolean[denied.length];
      Arrays.fill(shouldShowRationale, true);
      callbacks.dispatch(denied, deniedResults, shouldShowRationale);
    }
  }

  /**
   * This lets Builder work the same way for an Activity or a Fragment.
   */
  private static abstract class PermissionHost {
    int getScreenWidth() {
      Display display = AppDataUtils.getWindowManager(getContext()).getDefaultDisplay();
      DisplayMetrics outMetrics = new DisplayMetrics();
      display.getMetrics(outMetrics);
      return outMetrics.widthPixels;
    }

    abstract Context getContext();
    abstract boolean shouldShowRationale(String permission);
    abstract boolean hasPermissions(String... permissions);
    abstract void requestPermissions(int requestCode, String... requestedPermissions);
  }

  private static class FragmentHost extends PermissionHost {
    private Fragment fragment;
    FragmentHost(Fragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public Context getContext() {
      // This returns null once the fragment is detached.
      return this.fragment.getContext();
    }

    @Override
    public boolean shouldShowRationale(String permission) {
      return this.fragment.shouldShowRequestPermissionRationale(permission);
    }

    @Override
    public boolean hasPermissions(String... permissions) {
      // A detached fragment reports false, so the builder goes on to request.
      return this.fragment != null && this.fragment.getContext() != null &&
        Permissions.hasPermissions(this.fragment.getContext(), permissions);
    }

    @Override
    public void requestPermissions(int requestCode, String... requestedPermissions) {
      Permissions.requestPermissions(this.fragment, requestCode, requestedPermissions);
    }
  }

  private static class ActivityHost extends PermissionHost {
    private Activity activity;
    ActivityHost(Activity activity) {
      this.activity = activity;
    }

    @Override
    public Context getContext() {
      return this.activity;
    }

    @Override
    public boolean shouldShowRationale(String permission) {
      return ActivityCompat.shouldShowRequestPermissionRationale(this.activity, permission);
    }

    @Override
    public boolean hasPermissions(String... permissions) {
      return Permissions.hasPermissions(this.activity, permissions);
    }

    @Override
    public void requestPermissions(int requestCode, String... requestedPermissions) {
      Permissions.requestPermissions(this.activity, requestCode, requestedPermissions);
    }
  }
}
