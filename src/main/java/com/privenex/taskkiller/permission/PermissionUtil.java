/*
 * Static helpers to check and request the storage permissions, plus two dialog fragments used
 * around permission requests. The storage check runs through hasPermissionsGranted with the
 * application context, so it needs no activity. PermissionRationaleDialog keeps its permissions,
 * request code, message and finish flag in its arguments Bundle and reads them back in
 * onCreateDialog; OK asks the fragment itself to request the permissions, and Cancel can finish
 * the host activity. ErrorDialog shows a message and finishes the activity that created it when OK
 * is pressed.
 */
package com.privenex.taskkiller.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.privenex.taskkiller.App;
import com.privenex.taskkiller.R;

public class PermissionUtil {

    /**
     * Permissions required to read and write files in storage.
     */
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    public static final String FRAGMENT_DIALOG = "dialog";


    /**
     * Hands the callbacks, the rationale text from R.string.permission_storage_request, request
     * code 11 and both storage permissions to EasyPermissions.requestPermissions; code that
     * handles the result must compare against the same 11.
     */
    public static void requestStoragePermissions(Context context, PermissionCallbacks callbacks) {
        // 11 is the request code for storage permissions
        EasyPermissions.requestPermissions(callbacks, context.getResources().getString(R.string.permission_storage_request), 11, STORAGE_PERMISSIONS);
    }

    /**
     * Uses App.getContext() rather than a caller's context, so it works from any component; before
     * API 23 it is true without any check.
     */
    public static boolean hasStoragePermissionsGranted() {
        return PermissionUtil.hasPermissionsGranted(App.getContext(), PermissionUtil.STORAGE_PERMISSIONS);
    }


    /**
     * Returns {@code true} if fragment can demonstrate a permission rationale for any of these
     * permissions.
     *
     * @param fragment    the fragment to check.
     * @param permissions a list of permissions.
     * @return {@code true} if fragment can demonstrate any of the permission.
     */
    public static boolean shouldShowRequestPermissionRationale(Fragment fragment, String[] permissions) {
        // Returns true at the first permission the fragment reports a rationale for; an empty
        // array gives false.
        for (String permission : permissions) {
            if (fragment.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }


    /**
     * True only when every listed permission is granted; an empty array passes. Below Android 6.0
     * (M) permissions are granted at install, so no check is made.
     */
    public static boolean hasPermissionsGranted(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            // 0 is PackageManager.PERMISSION_GRANTED, so a denied result (-1) for any one
            // permission fails the whole check at once.
            if (ContextCompat.checkSelfPermission(context, permission) != 0) {
                return false;
            }
        }
        return true;
    }







    /**
     * All inputs travel in the arguments Bundle, which the framework restores when it recreates
     * the fragment, so the dialog rebuilds with the same message and permissions after a rotation.
     */
    public static class PermissionRationaleDialog extends DialogFragment {
        /**
         * Bundle keys written by newInstance and read back by onCreateDialog; both sides must use
         * the same names.
         */
        static String KEY_PERMISSIONS = "keyPermissions";
        static String KEY_REQUEST_CODE = "keyRequestCode";
        static String KEY_MSG = "keyMsg";
        static String KEY_FINISH = "keyFinish";

        /**
         * Create it through this factory: onCreateDialog reads all four values from
         * getArguments(), which is null for a dialog built with the plain constructor.
         */
        public static PermissionRationaleDialog newInstance(
                                                   String[] permissions, int requestCode, String msg, boolean finish) {
            Bundle arguments = new Bundle();
            arguments.putStringArray(KEY_PERMISSIONS, permissions);
            arguments.putInt(KEY_REQUEST_CODE, requestCode);
            arguments.putString(KEY_MSG, msg);
            arguments.putBoolean(KEY_FINISH, finish);
            PermissionRationaleDialog dialog = new PermissionRationaleDialog();
            dialog.setArguments(arguments);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String[] permissions = getArguments().getStringArray(KEY_PERMISSIONS);
            int requestCode = getArguments().getInt(KEY_REQUEST_CODE);

            return new AlertDialog.Builder(getActivity())
                    .setMessage(getArguments().getString(KEY_MSG))
                    // Positive button triggers a request for the permissions
                    .setPositiveButton(android.R.string.ok,
                            new PositiveClickListener(permissions, requestCode))
                    // Negative button finishes the activity if requested
                    .setNegativeButton(android.R.string.cancel, new NegativeClickListener(getArguments().getBoolean(KEY_FINISH)))
                    .create();
        }

        /**
         * Inner class so it can call the enclosing fragment's requestPermissions; the framework
         * then reports the outcome to this fragment's onRequestPermissionsResult with the same
         * request code.
         */
        class PositiveClickListener implements DialogInterface.OnClickListener {
            final String[] permissions;
            final int requestCode;

            PositiveClickListener(String[] permissions, int requestCode) {
                this.permissions = permissions;
                this.requestCode = requestCode;
            }
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPermissions(permissions, requestCode);
            }
        }

        /**
         * With finish false, Cancel only closes the dialog; with true it also ends the host
         * activity.
         */
        class NegativeClickListener implements DialogInterface.OnClickListener {
            final boolean finish;
            NegativeClickListener(boolean finish){
                this.finish = finish;
            }
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (finish) {
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * A dialog that displays a given error message to the user and finishes the activity when
     * they press OK.
     */
    public static class ErrorDialog extends DialogFragment {

        private static final String ARG_MESSAGE = "message";
        /**
         * Tag string a caller can pass when showing this dialog so it can later find it by tag.
         */
        public static String TAG = "PermissionUtil$ErrorDialog";


        /**
         * The message goes into the arguments rather than a field, so it survives the fragment
         * being recreated.
         */
        public static ErrorDialog newInstance(String message) {
            ErrorDialog dialog = new ErrorDialog();
            Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, message);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The activity is captured once and given to the listener, so OK finishes the activity
            // that built this dialog.
            final FragmentActivity activity = getActivity();
            return new AlertDialog.Builder(activity)
                    .setMessage(getArguments().getString(ARG_MESSAGE))
                    .setPositiveButton(android.R.string.ok, new FinishClickListener(activity))
                    .create();
        }
        class FinishClickListener implements DialogInterface.OnClickListener {
            final Activity activity ;
            FinishClickListener(Activity activity){
                this.activity = activity;
            }
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        }
    }
}
