/*
 * Util.instance returns one shared object bound to an application context and rebuilds it when a
 * different one arrives. The instance methods read sizes from that context's display metrics. The
 * static methods format prices and convert strict UTC timestamps into dates in the device's
 * default time zone, returning "" instead of throwing on bad input.
 */
package com.melnolix.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * View, screen-size and formatting helpers. The instance keeps only the application context.
 */
public class Util {
    /**
     * The Z is a quoted literal, so parsing rejects any numeric offset.
     */
    private static final String UTC_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private static Util sInstance;

    private final Context mContext;

    private Util(Context context) {
        mContext = context;
    }

    public static synchronized Util instance(Context context) {
        // Keeping the application context avoids holding an Activity. The code falls back to the
        // given context if there is none.
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        // A different context replaces the shared instance, so the last caller's context wins.
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new Util(appContext);
        }
        return sInstance;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T $(Activity activity, int id) {
        // An unchecked cast, so a wrong target type fails with ClassCastException where the caller
        // uses the result.
        return (T) activity.findViewById(id);
    }

    public int dip2px(float dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel. For example, 3dp at density
        // 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * getDm().density + 0.5f);
    }

    public DisplayMetrics getDm() {
        return mContext.getResources().getDisplayMetrics();
    }

    /**
     * For example 2800 gives "2800元".
     */
    public static String getMoneyYuan(int amount) {
        return amount + "元";
    }

    /**
     * For example 2800 gives "¥2800".
     */
    public static String getMoney(int amount) {
        return "¥" + amount;
    }

    /**
     * A UTC time such as "2016-05-01T16:30:00Z" as a local date "yyyy-MM-dd"; "" when null or
     * unparsable.
     */
    public static String getDateFromUTC(String utcTime) {
        return formatUTC(utcTime, "yyyy-MM-dd");
    }

    /**
     * A UTC time as a local "MM-dd"; "" when null or unparsable.
     */
    public static String getMonthDayFromUTC(String utcTime) {
        return formatUTC(utcTime, "MM-dd");
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    private static String formatUTC(String utcTime, String pattern) {
        if (utcTime == null) {
            return "";
        }
        SimpleDateFormat in = new SimpleDateFormat(UTC_PATTERN, Locale.US);
        in.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
        // over.
        in.setLenient(false);
        try {
            Date date = in.parse(utcTime);
            SimpleDateFormat out = new SimpleDateFormat(pattern, Locale.US);
            // Output uses the device zone, so 16:30 UTC shown in a UTC+8 zone falls on the next
            // calendar day.
            out.setTimeZone(TimeZone.getDefault());
            return out.format(date);
        } catch (ParseException e) {
            // Any parse failure returns "" rather than propagating the exception.
            return "";
        }
    }
}
