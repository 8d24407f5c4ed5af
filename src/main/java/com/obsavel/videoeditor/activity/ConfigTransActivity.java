package com.obsavel.videoeditor.activity;

/**
 * Not yet written: stands as a bare screen so that the screens that start it compile (see README).
 */
public class ConfigTransActivity extends BaseActivity {

    /** Analytics event names of the transitions, by transition index. */
    public static String[] transEventNames = {};
}
