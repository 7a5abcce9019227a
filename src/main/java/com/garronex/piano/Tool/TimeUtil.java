/*
 * Converts times for display and does simple date arithmetic. Durations become zero-padded clock
 * strings, timestamps become formatted text or truncated Dates, and a past Date becomes relative
 * "time ago" text. The relative text and the day count measure from the current time. The unit
 * constants serve only getTimeFormatText and use fixed lengths, a 31-day month and a 372-day year.
 */
package com.garronex.piano.Tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    private static final long minute = 60 * 1000;
    private static final long hour = 60 * minute;
    private static final long day = 24 * hour;
    private static final long month = 31 * day;
    private static final long year = 12 * month;

    /**
     * Gives HH:MM:SS with hours not wrapped at 24. Example: 3725000 ms gives 1 hour with 125000 ms
     * left, then 2 minutes with 5000 ms left, then 5 seconds, so "01:02:05".
     */
    public static String millis2RecordingTime(long timeMillis){
        int hour = (int) (timeMillis / 3600000);
        long remainTime = timeMillis - hour * 3600000;
        int minute = (int) (remainTime / 60000);
        remainTime = remainTime - minute * 60000;
        int second = (int) (remainTime / 1000);

        String hourText = ((hour < 10) ? ("0" + hour) : (hour + ""));
        String minuteText = ((minute < 10) ? ("0" + minute) : (minute + ""));
        String secondText = (second < 10 ? ("0" + second) : second + "");

        return hourText + ":" + minuteText + ":" + secondText;
    }

    /**
     * Gives MM:SS with minutes not capped at 60. Example: 125000 ms gives 2 minutes and 5 seconds,
     * so "02:05".
     */
    public static String millisToRecordingTime(long timeMillis){
        int minute = (int) timeMillis / 60000;
        long remainTime = timeMillis - minute * 60000;
        int second = (int) remainTime / 1000;

        String minuteText = ((minute < 10) ? ("0" + minute) : (minute + ""));
        String secondText = (second < 10 ? ("0" + second) : second + "");

        return minuteText + ":" + secondText;
    }

    /**
     * Formats in the device's default time zone.
     */
    public static String timestamp2ChinaTime(long timestamp){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return simpleDateFormat.format(new Date(timestamp));
    }

    /**
     * 取系统当前时间的一个月前
     *
     * @return Date 时间的月值减去一
     */
    public static Date getMonthAgo() {
        Calendar currCal = Calendar.getInstance();
        Date currTime = new Date();
        currCal.setTime(currTime);
        currCal.add(Calendar.MONTH, -1);
        return currCal.getTime();
    }


    public static Date getWeekAgo() {
        Calendar currCal = Calendar.getInstance();
        Date currTime = new Date();
        currCal.setTime(currTime);
        currCal.add(Calendar.WEEK_OF_YEAR, -1);
        return currCal.getTime();
    }

    /**
     * Returns null when the text does not match yyyy-MM-dd, after printing the exception.
     */
    public static Date stringToDate(String strDate){
        Date date = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            date = sdf.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
            System.out.println(e);
        }
        return date;
    }

    /**
     * Counts whole elapsed days, truncated, with null counting as 100. Example: 36 hours ago gives
     * 1.
     */
    public static int getDayAgo(Date date){
        if (date == null)
            return 100;

        return (int)((new Date().getTime() - date.getTime()) / (24 * 3600 * 1000));
    }
    /**
     * Each test is strictly greater, so a diff of exactly 60000 ms still reaches the last return.
     * Example: 90 minutes is not above a day but is above an hour, giving 1 hour. A future date
     * gives a negative diff and also reaches the last return.
     */
    public static String getTimeFormatText(Date date) {
        if (date == null) {
            return null;
        }

        long diff = new Date().getTime() - date.getTime();

        if (diff > year) {
            return (diff / year) + "年前";
        }
        if (diff > month) {
            return (diff / month) + "个月前";
        }
        if (diff > day) {
            return (diff / day) + "天前";
        }
        if (diff > hour) {
            return (diff / hour) + "个小时前";
        }
        if (diff > minute) {
            return (diff / minute) + "分钟前";
        }
        return "刚刚";
    }

    /**
     * Formats to whole seconds and parses back, which drops the milliseconds from time.
     */
    public static Date longToDate(long time) throws ParseException {
        SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//可以方便地修改日期格式
        Date dates = new Date(time);
        String times = dateFormat.format(dates);

        return dateFormat.parse(times);
    }

    /**
     * The same round trip with only the day, giving local midnight of that day.
     */
    public static Date longToDate2(long time) throws ParseException {
        SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd");//可以方便地修改日期格式
        Date dates = new Date(time);
        String times = dateFormat.format(dates);

        return dateFormat.parse(times);
    }
}
