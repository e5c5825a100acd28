/*
 * Stand-in for the maker's helper library (com.privenex.taflib), which is not served: only the
 * members this app calls, written from their callers.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneHelper {

    public static boolean isCallActive(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }
}
