/*
 * Adapts one runtime permission request to the EasyPermissions callback interface. The host
 * activity or fragment is held weakly, so the pending request does not keep it alive. The granted
 * callback runs only when the granted list covers every permission this object asked for. On
 * denial, handling of permanently denied permissions goes to EasyPermissions with the stored
 * rationale and open-settings or cancel buttons.
 */
package com.privenex.taskkiller.permission;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.privenex.taskkiller.R;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class PermissionCallbacks implements EasyPermissions.PermissionCallbacks {
    /**
     * getHost returns null once the host has been garbage collected.
     */
    WeakReference<Object> hostPtr;
    String[] permissions;
    int requestCode;
    String rationaleMsg;
    Runnable grantedCallback;
    /**
     * A free label, defaulting to empty, that nothing inside this class reads.
     */
    String mTag = "";

    public PermissionCallbacks(Activity activity, String[] permissions,
                               int requestCode, String rationaleMsg,
                               Runnable grantedCallback) {

        hostPtr = new WeakReference<>(activity);
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.rationaleMsg = rationaleMsg;
        this.grantedCallback = grantedCallback;
    }

    public PermissionCallbacks(Fragment fragment, String[] permissions,
                               int requestCode, String rationaleMsg,
                               Runnable grantedCallback) {

        hostPtr = new WeakReference<>(fragment);
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.rationaleMsg = rationaleMsg;
        this.grantedCallback = grantedCallback;
    }

    public void setTag(String tag) {
        mTag = tag;
    }
    public String getTag() {
       return mTag;
    }

    @Override
    public Object getHost() {
        return hostPtr.get();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        boolean willExecute = true;
        // A partial grant does not run the callback, for example when camera and storage were
        // requested but only camera is in the list. The requestCode argument is not compared with
        // the stored one.
        if( !(list.containsAll(Arrays.asList(permissions))) || (grantedCallback == null)) {
            willExecute = false;
        }

        if(willExecute)
            grantedCallback.run();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // Passes every requested permission, not only the denied list received here.
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(
                this,
                rationaleMsg,
                R.string.perm_action_openSettings,
                R.string.perm_action_cancel,
                Arrays.asList(permissions));
    }
}
