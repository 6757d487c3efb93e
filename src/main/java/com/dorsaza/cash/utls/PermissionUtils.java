/*
 * Runtime-permission helpers for an AppCompatActivity. requestPermission either asks the system
 * directly or, when a rationale should be shown, shows LocationRationaleDialog, whose OK button
 * requests fine location. isPermissionGranted reads the parallel arrays delivered to the
 * activity's permission-result callback. Both dialog fragments keep their options in the argument
 * bundle and read them back in onCreateDialog. Each finishes its activity on dismissal when
 * created with finish set and the flag was not cleared.
 */
package com.dorsaza.cash.utls;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.dorsaza.cash.R;

/**
 * a set of utility method for android app permissions
 */
public abstract class PermissionUtils {

  /**
   * Requests the given permission AND if denied,explains (on the user interface) why it is 
   * important that the feature protected by this permission gets access to the device's resources
   */
  public static void requestPermission(AppCompatActivity activity, int requestId,
      String permission, boolean finishActivity) {
    // The platform returns true only after an earlier denial where the user did not choose to stop
    // being asked. Otherwise the system prompt is shown directly with requestId.
    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
      // Show an dialog explaining why we need this permission
      LocationRationaleDialog.newInstance(requestId, finishActivity)
              .show(activity.getSupportFragmentManager(), "dialog");
    } else {
      // First time asking for permission, so just ask
      ActivityCompat.requestPermissions(activity, new String[]{permission}, requestId);
    }
  }

  /**
   * Check whether android application permission is granted or not 
   */
  public static boolean isPermissionGranted(String[] grantPermissions,
               int[] grantResults, String permission) {
    // Matches by name, not by position, because names and results arrive as parallel arrays. A
    // permission missing from the list, or empty arrays, gives false.
    for (int i = 0; i < grantPermissions.length; i++) {
      if (permission.equals(grantPermissions[i])) {
        return grantResults[i] == PackageManager.PERMISSION_GRANTED;
      }
    }
    return false;
  }

  /**
   * Show the permission deny dialog
   */
  public static class PermissionDeniedDialog extends DialogFragment {
    /**
     * Filled from the "finish" argument in onCreateDialog, so a recreated fragment gets the same
     * option back.
     */
    private boolean finishOnDismiss= false;

    public static PermissionDeniedDialog newInstance(boolean finish) {
      Bundle arguments = new Bundle();
      arguments.putBoolean("finish", finish);

      PermissionDeniedDialog dialog = new PermissionDeniedDialog();
      dialog.setArguments(arguments);

      return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      Bundle arguments = getArguments();
      this.finishOnDismiss = arguments.getBoolean("finish");

      return new AlertDialog.Builder(getActivity())
              .setMessage(R.string.location_permission_denied).setPositiveButton(android.R.string.ok, null)
              .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
      super.onDismiss(dialog);
      // Any dismissal, including pressing OK, shows the toast and finishes the host activity when
      // finish was requested.
      if (finishOnDismiss) {
        Toast.makeText(getActivity(), R.string.permission_required_toast,
                Toast.LENGTH_SHORT).show();
        getActivity().finish();
      }
    }
  }

  /**
   * Show a dialog explaining why we need this permission and ask for permission
   */
  public static class LocationRationaleDialog extends DialogFragment  {

    /**
     * Filled from the arguments in onCreateDialog, then cleared when the user accepts, so only
     * cancelling or otherwise leaving the dialog can finish the activity.
     */
    private boolean finishOnDismiss= false;

    public static LocationRationaleDialog newInstance(int requestCode, boolean finish) {
      Bundle arguments = new Bundle();
      arguments.putInt("requestCode", requestCode);
      arguments.putBoolean("finish", finish);

      LocationRationaleDialog dialog = new LocationRationaleDialog();
      dialog.setArguments(arguments);

      return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      Bundle arguments = getArguments();
      final int requestCode = arguments.getInt("requestCode");

      this.finishOnDismiss = arguments.getBoolean("finish");

      return new AlertDialog.Builder(getActivity())
              .setMessage(R.string.permission_rationale_location)
              .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // Requests through the host activity, so its permission-result callback receives
                  // the answer under the request code passed to newInstance.
                  ActivityCompat.requestPermissions(getActivity(), new String[]{
                                  Manifest.permission.ACCESS_FINE_LOCATION }, requestCode);
                  // The click listener runs before the dialog closes, so clearing the flag here
                  // stops onDismiss from finishing the activity while the system prompt is open.
                  finishOnDismiss = false;
                }
              })
              .setNegativeButton(android.R.string.cancel, null)
              .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
      super.onDismiss(dialog);
      // Still set only when the user cancels or leaves the rationale without pressing OK.
      if (finishOnDismiss) {
        Toast.makeText(getActivity(), R.string.permission_required_toast,
                Toast.LENGTH_SHORT).show();
        getActivity().finish();
      }
    }
  }
}
