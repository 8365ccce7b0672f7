/*
 * Static helpers that turn server date and time strings into display text, map month numbers and
 * font sizes to labels, build strikethrough price text and discount labels, and check download
 * status and night mode. The date parsers split on "-", "T" and ":" by position. When a piece is
 * missing or not numeric, they catch the exception and return their input unchanged.
 * getFormattedDateAndTime first shifts a UTC timestamp to Asia/Kolkata through convertTzToTz, then
 * reuses the same splitting and getShortMonthName. No state is kept between calls.
 */
package com.tordero.iasprep.util;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StrikethroughSpan;

import com.tordero.iasprep.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Helper {

    /**
     * Reorders a year-month-day string, so "2020-03-15T10:00:00" becomes "15-03-2020", dropping
     * any time after the "T". Fewer than three dash pieces, or a null input, ends in the catch,
     * which returns the input as given.
     */
    public static String getFormattedDate(String dateToUse) {

        String finalString = "";

        try {

            String arr[] = dateToUse.split("-");
            String year = arr[0];
            String month = arr[1];
            String date = arr[2];

            if (date.contains("T")) {
                String temp[] = date.split("T");
                date = temp[0];

            }

            finalString = date + "-" + month + "-" + year;

        } catch (Exception e) {
            e.printStackTrace();

            return dateToUse;
        }

        return finalString;
    }

    /**
     * Expects "HH:mm:ss" and drops the hour field when it contains "00", so "00:05:30" gives
     * "05:30" while "01:05:30" stays whole. Fewer than three colon pieces returns the input
     * unchanged.
     */
    public static String getFormattedTime(String startToUse) {

        String finalTime = "";

        try {

            String arr[] = startToUse.split(":");
            String hrs = arr[0];
            String mins = arr[1];
            String sec = arr[2];

            if (hrs.contains("00"))
                finalTime = mins + ":" + sec;
            else
                finalTime = hrs + ":" + mins + ":" + sec;

            Log.d("HELPER", "Convert Time =" + finalTime);

        } catch (Exception e) {
            e.printStackTrace();

            return startToUse;
        }

        return finalTime;
    }

    /**
     * "2020-03-15" becomes "15 MARCH, 2020". A month outside 1 to 12 prints as "invalid". A month
     * that is not a number throws in parseInt, and the input comes back unchanged.
     */
    public static String getFormattedDateByMonthName(String dateToUse) {

        String finalString = "";

        try {

            String arr[] = dateToUse.split("-");
            String year = arr[0];
            String month = arr[1];
            String date = arr[2];

            if (date.contains("T")) {
                String temp[] = date.split("T");
                date = temp[0];

            }

            finalString = date + " " + getFullMonthName(Integer.parseInt(month)) + ", " + year;

        } catch (Exception e) {
            e.printStackTrace();

            return dateToUse;
        }

        return finalString;
    }

    /**
     * Same splitting as getFormattedDateByMonthName, but with the short month and an apostrophe
     * before the year: "2020-03-15" becomes "15 MAR' 2020".
     */
    public static String getFormattedDateByShortMonthName(String dateToUse) {

        String finalString = "";

        try {

            String arr[] = dateToUse.split("-");
            String year = arr[0];
            String month = arr[1];
            String date = arr[2];

            if (date.contains("T")) {
                String temp[] = date.split("T");
                date = temp[0];

            }

            finalString = date + " " + getShortMonthName(Integer.parseInt(month)) + "\' " + year;

        } catch (Exception e) {
            e.printStackTrace();

            return dateToUse;
        }

        return finalString;
    }

    /**
     * Upper-case English month name for 1 through 12; any other number, including 0, yields
     * "invalid" rather than throwing.
     */
    public static String getFullMonthName(int month) {

        switch (month) {

            case 1:
                return "JANUARY";

            case 2:
                return "FEBRUARY";

            case 3:
                return "MARCH";

            case 4:
                return "APRIL";

            case 5:
                return "MAY";

            case 6:
                return "JUNE";

            case 7:
                return "JULY";

            case 8:
                return "AUGUST";

            case 9:
                return "SEPTEMBER";

            case 10:
                return "OCTOBER";

            case 11:
                return "NOVEMBER";

            case 12:
                return "DECEMBER";
        }

        return "invalid";
    }

    /**
     * Three-letter counterpart of getFullMonthName, with the same "invalid" result outside 1 to
     * 12.
     */
    public static String getShortMonthName(int month) {

        switch (month) {

            case 1:
                return "JAN";

            case 2:
                return "FEB";

            case 3:
                return "MAR";

            case 4:
                return "APR";

            case 5:
                return "MAY";

            case 6:
                return "JUN";

            case 7:
                return "JUL";

            case 8:
                return "AUG";

            case 9:
                return "SEP";

            case 10:
                return "OCT";

            case 11:
                return "NOV";

            case 12:
                return "DEC";
        }

        return "invalid";
    }

    /**
     * Reads the hour in the device's default time zone and treats 10 through 19 inclusive as
     * office hours, so 19:59 counts and 20:00 or 09:59 do not. If anything throws, the method
     * falls through to true.
     */
    public static Boolean isCurrentTimeDuringOfficeHours() {

        try {

            Date currentTime = Calendar.getInstance().getTime();

            String formattedTime = new SimpleDateFormat("HH:mm").format(currentTime);
            Log.d("OfficeHours", "formattedDate = " + formattedTime);

            String hour = formattedTime.split(":")[0];

            int hr = Integer.parseInt(hour);
            Log.d("OfficeHours", "currentHour = " + hr);

            if (hr < 10 || hr > 19) {

                Log.d("OfficeHours", "not in Office hours");
                return false;

            } else {

                Log.d("OfficeHours", "in Office hours");
                return true;
            }

        } catch (Exception e) {
            Log.d("OfficeHours", "Exception during isCurrentTimeDuringOfficeHours - " + e.getMessage());
        }

        return true;
    }

    /**
     * 14, 16 and 18 each get their own string. Any other value falls back to the default label,
     * the same one that 14 uses.
     */
    public static String getFontSizeName(Context mContext, int fontSize) {

        switch (fontSize) {

            case 14: {

                return mContext.getResources().getString(R.string.settings_font_default);
            }
            case 16: {
                return mContext.getResources().getString(R.string.settings_font_large);
            }
            case 18:
                return mContext.getResources().getString(R.string.settings_font_larger);
        }

        return mContext.getResources().getString(R.string.settings_font_default);
    }

    /**
     * The completion broadcast is also sent for failed downloads, so only a download whose status
     * is STATUS_SUCCESSFUL counts as completed.
     */
    public static boolean isDownloadSuccessful(Context mContext, long downloadId) {
        DownloadManager downloadManager = (DownloadManager) mContext.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        try {
            // An unknown id gives an empty cursor, so moveToFirst fails and the result is false.
            // The finally block closes the cursor after the return value is computed.
            return cursor != null && cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Picks the night or orange selected-bookmark drawable from the night mode flag kept by
     * SharedPreferenceManager.
     */
    public static int getBookmarkIconBasedOnMode(Context mContext) {

        if (SharedPreferenceManager.getInstance(mContext).isNightModeEnabled())
            return R.drawable.bookmark_selected_night;
        else
            return R.drawable.bookmark_selected_orange;

    }

    /**
     * Appends the price after a space and strikes through only its digits: "Price" with 500 gives
     * "Price 500 ". The span is set before the trailing space is added, and
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps that later text outside it.
     */
    public static SpannableStringBuilder getPrice(String text, long price) {

        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.append(" ");
        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
        String range = String.valueOf(price);
        builder.append(range);
        builder.setSpan(strikethroughSpan, builder.length() - range.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(" ");
        return builder;
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" as UTC and prints it in the zone from getCurrentTimeZone, so
     * "2020-03-15 10:00:00" on a device set to Asia/Kolkata gives "2020-03-15 15:30:00". A parse
     * failure returns an empty string, not the input.
     */
    public static String convertToCurrentTimeZone(String date) {

        String convertedTime = "";

        try {

            DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date gpsUTCTime = utcFormat.parse(date);

            DateFormat currentTFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            currentTFormat.setTimeZone(TimeZone.getTimeZone(getCurrentTimeZone()));

            convertedTime = currentTFormat.format(gpsUTCTime);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertedTime;
    }

    /**
     * Returns the ID of the default calendar's zone, such as "Asia/Kolkata", after printing the
     * zone's display name to standard output.
     */
    public static String getCurrentTimeZone() {

        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();

        System.out.println(tz.getDisplayName());

        return tz.getID();
    }

    /**
     * Reads sDate, which has no zone, as wall time in sourceTz and prints it in targetTz with the
     * offset that the Z pattern adds: "2020-03-15T10:00:00" from UTC to Asia/Kolkata gives
     * "2020-03-15T15:30:00+0530". Any null argument returns null, and an unparsable date throws
     * ParseException to the caller.
     */
    public static String convertTzToTz(String sDate, String sourceTz, String targetTz) throws Exception {
        if (null != sDate && null != sourceTz && null != targetTz) {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            sdf.setTimeZone(java.util.TimeZone.getTimeZone(sourceTz));

            java.util.Date date = sdf.parse(sDate);
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            sdf2.setTimeZone(java.util.TimeZone.getTimeZone(targetTz));

            return sdf2.format(date);
        }
        return null;
    }

    /**
     * A UTC "2020-03-15T10:00:00" becomes "15 MAR 2020, 3:30 PM". The hour is on the 12-hour
     * clock (00 and 12 print as 12) and the minutes keep two digits, so 09:05 prints as "9:05 AM".
     */
    public static String getFormattedDateAndTime(String dateToUse) {

        String finalString = "";

        try {

            // The converted string ends in "+0530", so its third dash piece looks like
            // "15T15:30:00+0530". A null input makes this null, and the split below throws into
            // the catch, which returns null.
            String convertedDate = convertTzToTz(dateToUse, "UTC", "Asia/Kolkata");

            String arr[] = convertedDate.split("-");
            String year = arr[0];
            String shortMonth = arr[1];
            String date = arr[2];

            // Taken before date is trimmed, giving "15:30:00+0530"; only the first two colon
            // pieces, hour and minute, are used below.
            String time = date.split("T")[1];

            if (date.contains("T")) {
                String temp[] = date.split("T");
                date = temp[0];

            }

            if (time.contains("Z")) {
                String temp[] = time.split("Z");
                time = temp[0];

            }

            String hours = time.split(":")[0];
            String finalHours = (Integer.parseInt(hours) + 11) % 12 + 1 + ":" + time.split(":")[1];

            if (Integer.parseInt(hours) < 12)
                finalHours += " " + "AM";
            else
                finalHours += " " + "PM";

            finalString = date + " " + getShortMonthName(Integer.parseInt(shortMonth)) + " " + year + ", " + finalHours;

        } catch (Exception e) {
            e.printStackTrace();

            return dateToUse;
        }

        return finalString;
    }

    /**
     * Truncates (price - discountedPrice) / price * 100 toward zero. With price 1000 and
     * discountedPrice 800 the result is "20% Off". A null price throws on unboxing.
     */
    public static String getDiscount(Double price, int discountedPrice) {

        // Double arithmetic keeps the ratio from collapsing to zero. A price of 0 with
        // discountedPrice 0 gives NaN, which the int cast turns into 0, so "0% Off". A
        // discountedPrice above price gives a negative percentage.
        int d = (int) ((price - discountedPrice) / price * 100);

        return d + "% Off";

    }

    /**
     * Works like getPrice, but puts a rupee sign before the amount, and the strikethrough covers
     * the sign too: "Was" with 999 gives "Was ₹999 ".
     */
    public static SpannableStringBuilder getPackagePrice(String text, long price) {

        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.append(" ");
        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
        String range = String.valueOf("₹" + price);
        builder.append(range);
        builder.setSpan(strikethroughSpan, builder.length() - range.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(" ");
        return builder;
    }
}
