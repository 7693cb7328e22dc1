/*
 * Converts between Date, Timestamp and strings in the pattern yyyy-MM-dd HH:mm:ss.SSS. It also
 * builds day-boundary strings for a time window by shifting a date by whole days, keeping its
 * yyyy-MM-dd prefix and appending a fixed start or end time.
 */
package com.ai.bss.global.index.repository;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    private static String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    private static String dateTimePattern = "yyyyMMddHHmmssSSS";

    private static final String BEGIN_TIME_OF_DAY = " 00:00:00.000";
    private static final String END_TIME_OF_DAY = " 23:59:59.999";

    public static String timestampToDateTimeString(Timestamp timestamp) {
        // A fresh SimpleDateFormat per call avoids sharing that class, which is not thread-safe,
        // across threads.
        DateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTERN);
        return sdf.format(timestamp);
    }

    public static Timestamp dateTimeStringToTimestamp(String dateTimeString){
        // Timestamp.valueOf throws IllegalArgumentException unless the string has the JDBC form
        // yyyy-mm-dd hh:mm:ss[.f...].
        return Timestamp.valueOf(dateTimeString);
    }

    public static Date dateTimeStringToDate(String dateTimeString){

        DateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTERN);
        try {
            return sdf.parse(dateTimeString);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String dateToDateTimeString(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTERN);
        return sdf.format(date);
    }

    public static String dateToShortDateTimeString(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTERN);
        // The first ten characters are the yyyy-MM-dd part.
        return sdf.format(date).substring(0,10);
    }

    public static Timestamp dateToTimestamp(Date date) {
        return new Timestamp(date.getTime());
    }

    public static Date getNextDay(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // A negative count moves backwards, and Calendar carries across month and year ends.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static String getBeginOfManyDaysAgo(Date now, int amount,String  thresholdString){
        //  兼容运行前N天的数据时，如果运行时间超过前直预定范围，最长更新范围仍然为历史库时间段。
        Date nextDayDate = getNextDay(now,amount);
        String nextDayDateString = dateToShortDateTimeString(nextDayDate).concat(BEGIN_TIME_OF_DAY);
        // Reparsing with the midnight suffix truncates the shifted date to the start of its day.
        nextDayDate = dateTimeStringToDate(nextDayDateString);
        Date dateThreshold = dateTimeStringToDate(thresholdString);
        // The later of the two wins: with amount -7, a threshold after that midnight is returned
        // instead.
        if (nextDayDate.compareTo(dateThreshold) < 0 ){
            return dateToDateTimeString(dateThreshold);
        }else {
            return dateToDateTimeString(nextDayDate);
        }
    }

    public static String getEndOfYesterday(Date now){
        Date nextDayDate = getNextDay(now,-1);
        return dateToShortDateTimeString(nextDayDate).concat(END_TIME_OF_DAY);
    }
}
