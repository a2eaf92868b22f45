/*
 * Formats a second count as a zero-padded clock string of minutes and seconds, adding an hours
 * field from one hour up.
 */
package com.dorvafen.mfsdk.tools;

import java.util.Locale;

public class DateUtils {

    // 将秒数转换成时间格式：00:xx、xx:xx、xx:xx:xx或者00:00
    public static String formatSeconds(long seconds) {
        String time;
        // Zero and negative counts both give 00:00.
        if (seconds <= 0) {
            time = "00:00";
        } else if (seconds < 60) {
            // Under a minute the minute field is fixed at 00, so 45 becomes 00:45.
            time = String.format(Locale.getDefault(), "00:%02d", seconds % 60);
        } else if (seconds < 3600) {
            time = String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
        } else {
            // Hours are not capped at two digits: 3725 gives 01:02:05 and 360000 gives 100:00:00.
            time = String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        }
        return time;
    }
}
