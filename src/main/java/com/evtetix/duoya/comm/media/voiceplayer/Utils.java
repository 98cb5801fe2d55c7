package com.evtetix.duoya.comm.media.voiceplayer;

import java.util.Locale;

public class Utils {

    /**
     * Milliseconds as mm:ss, e.g. 65000 gives "01:05"; minutes go past 59 rather than into hours.
     */
    public static String showTime(long ms) {
        // Integer division drops leftover milliseconds, so 1999 shows as "00:01".
        long sec = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", sec / 60, sec % 60);
    }
}
