/*
 * Checks and requests one Android runtime permission for the given activity. The platform delivers
 * a request's outcome to that activity's onRequestPermissionsResult with returnResultId as the
 * request code, so the activity must handle that code.
 */
package com.quamemex.bustayo.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.quamemex.bustayo.R;

public class PermissionUtil {

    private Activity activity;

    public PermissionUtil(Activity activity){
        this.activity = activity;
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(final String permission, final int returnResultId, String permissionFor, String explanation) {
        // When the platform says a rationale should be shown, the user first sees a dialog whose
        // title combines the app name with permissionFor and whose message is explanation;
        // otherwise the system prompt appears at once.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
        new AlertDialog.Builder(activity)
                    .setTitle( String.format(activity.getString(R.string.permission_title), activity.getString(R.string.app_name), permissionFor))
                .setMessage(explanation)
                .setIcon(null)
                .setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Allowing in the dialog starts the same system request as the direct
                        // branch below.
                        ActivityCompat.requestPermissions(activity, new String[]{permission},
                                returnResultId);
                    }
                })
                .setNegativeButton(R.string.deny,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining in the dialog closes the activity instead of going on without
                        // the permission.
                        activity.finish();
                    }
                })
                .show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission},
                    returnResultId);
        }
    }

}
