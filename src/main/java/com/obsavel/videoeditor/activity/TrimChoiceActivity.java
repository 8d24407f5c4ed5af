/*
 * Lets the user choose between two video trim modes. Each choice opens EditorChooseActivityTab for
 * video input with the bottom bar off, and the two differ only in the editortype extra, "trim" or
 * "multi_trim". onCreate sizes the two preview images the same way as the editing mode chooser and
 * logs a page-view event. The static instance field points to the live screen for outside code and
 * is cleared when that screen is destroyed.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.VideoEditorApplication;

public class TrimChoiceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points to the same object.
     */
    public static TrimChoiceActivity instance = null;
    private Context context;

    private Toolbar toolbar;
    private ImageView rightImage;
    private ImageView leftImage;
    private RelativeLayout quickTrimLayout;
    private RelativeLayout ultraCutLayout;
    private boolean pendingChoice = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trim_choice);
        context = this;
        instance = this;

        toolbar = (Toolbar) findViewById(com.facebook.ads.R.id.toolbar);
        toolbar.setTitle(R.string.editor_mode_choose_tip);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        leftImage = (ImageView) findViewById(R.id.imageView1);
        rightImage = (ImageView) findViewById(R.id.imageView2);

        // activityContext is the context field inherited from BaseActivity
        int genericLimit = (VideoEditorApplication.getScreenWidth(activityContext, true) -
                activityContext.getResources().getDimensionPixelSize(R.dimen.syn_music_rl_margin_left) * 2);

        // The height keeps a 680:412 ratio with truncating integer division, so a 1032 px width
        // gives a 625 px height.
        int prevaiw2d = genericLimit * 412 / 680;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(genericLimit, prevaiw2d);
        leftImage.setLayoutParams(layoutParams);
        rightImage.setLayoutParams(layoutParams);

        quickTrimLayout = (RelativeLayout) findViewById(R.id.rl_quick_trim);
        ultraCutLayout = (RelativeLayout) findViewById(R.id.rl_ultra_cut);
        quickTrimLayout.setOnClickListener(this);
        ultraCutLayout.setOnClickListener(this);
        MobclickAgent.onEvent(this, "TRIM_SELECT_MODE_PAGE_SHOW");
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            // The quick choice passes editortype "trim", and the ultra choice below passes
            // "multi_trim"; the screen stays open, so Back from the picker returns here.
            case R.id.rl_quick_trim:
                MobclickAgent.onEvent(context, "TRIM_SELECT_MODE_QUICK_CLICK");
                intent.setClass(context, EditorChooseActivityTab.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", "video");
                intent.putExtra("bottom_show", "false");
                intent.putExtra("editortype", "trim");
                startActivity(intent);
                break;
            case R.id.rl_ultra_cut:
                MobclickAgent.onEvent(context, "TRIM_SELECT_MODE_ULTRA_CLICK");
                intent.setClass(context, EditorChooseActivityTab.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", "video");
                intent.putExtra("bottom_show", "false");
                intent.putExtra("editortype", "multi_trim");
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // A newer instance may be created before the old one is destroyed, and this check keeps
        // the old instance from clearing the new one's reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
