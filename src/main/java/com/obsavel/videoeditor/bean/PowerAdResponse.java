package com.obsavel.videoeditor.bean;

/**
 * The server's power-switch ad settings (Gson bean).
 */
public class PowerAdResponse {

    /** Days an unlock by this ad lasts; 0 when not set. */
    private int unlock_interval_day;

    public int getUnlock_interval_day() {
        return unlock_interval_day;
    }
}
