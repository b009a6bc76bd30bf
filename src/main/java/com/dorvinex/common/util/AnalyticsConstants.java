package com.dorvinex.common.util;

public class AnalyticsConstants {

    public enum DISAPPOINTMENT_REASON {
        threat_mode_no_clipline,
        threat_mode_no_enginemove,
        err_game_save,
    }

    /**
     * Typed as Object, yet it only ever holds the String "pid".
     */
    public static final Object pidKey = "pid";
}
