/*
 * Static helpers that parse fixed-layout timestamps, measure age in seconds, read the display size
 * and match search text against a string.
 */
package com.ixlavik.geotab.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.WindowManager;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 一些公共方法
 */
public class Utils {
    /**
     * 时间转换
     */
    public static Date getStringToCal(String changetime) {
        // Digits are taken by position: year 0-3, month 5-6, day 8-9, hour 11-12, minute 14-15,
        // second 17-18, and milliseconds 20-22 only when 23 or more characters are present.
        // Separators are not checked. Input shorter than 19 characters leaves these null, and
        // Integer.valueOf then throws NumberFormatException.
        String year = null, month = null, day = null, hour = null, minute = null, second = null;
        int millis = 0;
        if (changetime.length() >= 19) {
            year = changetime.substring(0, 4);
            month = changetime.substring(5, 7);
            day = changetime.substring(8, 10);
            hour = changetime.substring(11, 13);
            minute = changetime.substring(14, 16);
            second = changetime.substring(17, 19);
        }
        if (changetime.length() >= 23) {
            millis = Integer.valueOf(changetime.substring(20, 23));
        }

        Calendar facttime = new GregorianCalendar(Integer.valueOf(year), Integer.valueOf(month) - 1,
                Integer.valueOf(day), Integer.valueOf(hour), Integer.valueOf(minute), Integer.valueOf(second));
        facttime.set(Calendar.MILLISECOND, millis);
        // The zone is set before getTimeInMillis computes the time, so the parsed fields are read
        // as UTC wall-clock time.
        facttime.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
        return new Date(facttime.getTimeInMillis());
    }

    public static long getDifferenceSeconds(Date date) {
        long diff = 0;
        if (date != null) {
            // Positive for past dates and negative for future ones; integer division drops the
            // remainder, so 2500 ms gives 2. A null date gives 0.
            diff = (System.currentTimeMillis() - date.getTime()) / 1000;
        }
        return diff;
    }

    /**
     * @return width-height
     */
    public static int[] windowManager(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        return new int[] {width, height};
    }

    /**
     * 匹配search
     */
    public static boolean match(String source, String search) {
        if (TextUtils.isEmpty(source)) {
            return false;
        }
        if (TextUtils.isEmpty(search)) {
            return false;
        }
        source = source.toLowerCase().trim();
        search = search.toLowerCase().trim();

        boolean result = false;

        // Both strings are lower-cased and trimmed first, so matching ignores case and outer
        // spaces; contains alone already covers the other two tests.
        if (source.contains(search) || source.startsWith(search) || source.equalsIgnoreCase(search)) {
            result = true;
        }

        // 不匹配且包含空格时,分词搜索
        if (result == false && search.contains(" ")) {
            String[] searchArr = search.split(" +");
            // 首个词只有一个字符时,跳过与它相同的词
            int doubleIndex = -1;
            if (searchArr.length > 0) {
                // For search "a van", the one-letter "a" and any repeat of it are skipped, and
                // only "van" must match; if every word is skipped, result stays false.
                if (searchArr[0].length() <= 1) {
                    doubleIndex = 0;
                }
            }
            result = false;
            for (String one : searchArr) {
                if (doubleIndex > -1 && one.equalsIgnoreCase(searchArr[doubleIndex])) {
                    continue;
                }
                // Words hold no spaces, so this recursive call only does the direct substring
                // test.
                result = match(source, one);
                if (result == false) {
                    return false;
                }
            }
        }
        return result;
    }

}
