package com.ralreno.core.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /** Now as "yyyy-MM-dd HH:mm:ss", with the given date and time separators. */
    public static String formatTime(String dateSep, String timeSep) {
        return new SimpleDateFormat("yyyy" + dateSep + "MM" + dateSep + "dd HH" + timeSep + "mm" + timeSep + "ss",
                Locale.US).format(new Date());
    }

    /** Today as "yyyy-MM-dd", with the given separator. */
    public static String formatTime(String dateSep) {
        return new SimpleDateFormat("yyyy" + dateSep + "MM" + dateSep + "dd", Locale.US).format(new Date());
    }

    /** Today's weekday, "1" for Monday to "7" for Sunday. */
    public static String currentWeekday() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        return String.valueOf(day == Calendar.SUNDAY ? 7 : day - 1);
    }
}
