/*
 * Shared date-time pattern and durations: hour and day as long milliseconds, day and week as int
 * seconds, e.g. weekSeconds is 604,800.
 */
package app.config;

import java.text.SimpleDateFormat;

public class TimeConstants {

    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static long hourMillis = 60 * 60 * 1000L;
    public static long dayMillis = 24 * hourMillis;
    public static int daySeconds = 24 * 60 * 60 ;
    public static int weekSeconds = daySeconds * 7;
}
