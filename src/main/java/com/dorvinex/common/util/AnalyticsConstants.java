package com.dorvinex.common.util;

public class AnalyticsConstants {

    public enum DISAPPOINTMENT_REASON {
        threat_mode_no_clipline,
        threat_mode_no_enginemove,
        err_game_save,
    }

    /** Query key of the signed-in user's id. */
    public static final String pidKey = "pid";
}
