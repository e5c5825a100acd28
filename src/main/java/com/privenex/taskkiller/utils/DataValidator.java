/*
 * Checks user-entered strings. Blank means null or only whitespace after trim, and the phone and
 * mail checks reject blank input before requiring a full match against Android's Patterns.
 */
package com.privenex.taskkiller.utils;

import android.util.Patterns;

public class DataValidator
{
    public static boolean isSet(String value)
    {
        return value != null && !value.trim().isEmpty();
    }

    public static boolean isValidMobile(String phone) {
        if(!isSet(phone)){
            return false;
        }
        return Patterns.PHONE.matcher(phone).matches();
    }

    public static boolean isValidMail(String email) {
        if(!isSet(email)){
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

}
