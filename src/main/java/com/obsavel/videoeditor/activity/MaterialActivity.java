package com.obsavel.videoeditor.activity;

/**
 * Not yet written: stands as a bare screen so that the screens that start it compile (see README).
 */
public class MaterialActivity extends BaseActivity {
}
