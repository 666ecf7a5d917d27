/*
 * Formats a Date for display as a short month-day string and a 12-hour clock time, building a new
 * SimpleDateFormat on each call in the default locale and time zone.
 */
package com.vellavex.snapp_android_baseapp.model_decorators;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateDecorator {
    private Date mDate;

    public DateDecorator(Date date) {
        mDate = date;
    }

    public Date getDate() {
        return mDate;
    }

    public String getFormattedLocalDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd");
        return dateFormat.format(mDate);
    }

    public String getFormattedLocalTime() {
        SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
        return timeFormat.format(mDate);
    }

    /**
     * Joins the start date, start time and end time only, e.g. "Mar 05 2:30 PM - 4:00 PM"; the
     * end's date is not shown.
     */
    public static String getFormattedRange(Date start, Date end) {
        DateDecorator startDecorated = new DateDecorator(start);
        DateDecorator endDecorated = new DateDecorator(end);

        return startDecorated.getFormattedLocalDate() + " " + startDecorated.getFormattedLocalTime() + " - " + endDecorated.getFormattedLocalTime();
    }



}
