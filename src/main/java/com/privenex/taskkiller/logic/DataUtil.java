package com.privenex.taskkiller.logic;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;

public class DataUtil {

    /**
     * Formats the calendar's date in the user's locale date format.
     */
    static public String getReadableDateFromCalendar(Context context, Calendar c){
        String readable = "";

        Date date = c.getTime();
        readable = DateFormat.getDateFormat(context).format(date);

        return readable;
    }

    /**
     * Formats the calendar's time in the user's locale time format, 12 or 24 hour.
     */
    static public String getReadableTimeFromCalendar(Context context, Calendar c){
        String readable = "";

        Date date = c.getTime();
        readable = DateFormat.getTimeFormat(context).format(date);

        return readable;
    }

}
