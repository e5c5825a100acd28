/*
 * Formats a Calendar's date or time as text with the device's locale date and time formats; the
 * time format follows the user's 12- or 24-hour setting.
 */
package com.privenex.taskkiller.logic;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;

public class DataUtil {

    static public String getReadableDateFromCalendar(Context context, Calendar c){
        return DateFormat.getDateFormat(context).format(c.getTime());
    }

    static public String getReadableTimeFromCalendar(Context context, Calendar c){
        return DateFormat.getTimeFormat(context).format(c.getTime());
    }

}
