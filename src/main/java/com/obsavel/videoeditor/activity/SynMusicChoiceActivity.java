/*
 * Lets the user pick the easy or pro editing mode before choosing photos. Both choices open
 * EditorChooseActivityTab for image input with the same extras, except editor_mode. onCreate sizes
 * the two preview images to the screen width and shows a "new" badge on the easy option until it
 * has been picked once, tracked in AppSettings. It also underlines both description titles and
 * logs a page-view event. The screen is not finished after a choice, so Back from the picker
 * returns here.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.VideoEditorApplication;

public class SynMusicChoiceActivity extends BaseActivity implements View.OnClickListener {
    private Context context;

    private ImageView rightImage;
    private ImageView leftImage;
    private Toolbar toolbar;

    private RelativeLayout easyModeLayout;
    private RelativeLayout proModeLayout;

    private TextView easyDescTitle;
    private TextView proDescTitle;
    private ImageView easyNewBadge;
    private boolean pendingChoice = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_syn_music_choice);
        context = this;

        toolbar = (Toolbar) findViewById(com.facebook.ads.R.id.toolbar);
        toolbar.setTitle(R.string.editor_mode_choose_tip);
        SynMusicChoiceActivity.this.setSupportActionBar(toolbar);
        SynMusicChoiceActivity.this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SynMusicChoiceActivity.this.finish();
            }
        });

        leftImage = (ImageView) findViewById(R.id.imageView1);
        rightImage = (ImageView) findViewById(R.id.imageView2);

        // The preview width is the screen width minus the side margin on both sides.
        int genericLimit = (VideoEditorApplication.getScreenWidth(context, true) - getResources().getDimensionPixelSize(R.dimen.syn_music_rl_margin_left) * 2);

        // The 680:412 aspect ratio is kept by integer math that truncates: a width of 1032 gives
        // 1032 * 412 / 680 = 625. Multiplying before dividing keeps the result from being rounded
        // away.
        int prevaiw2d = genericLimit * 412 / 680;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(genericLimit, prevaiw2d);
        leftImage.setLayoutParams(layoutParams);
        rightImage.setLayoutParams(layoutParams);

        easyModeLayout = (RelativeLayout) findViewById(R.id.rl_mode_easy);
        proModeLayout = (RelativeLayout) findViewById(R.id.rl_mode_pro);
        easyModeLayout.setOnClickListener(this);
        proModeLayout.setOnClickListener(this);

        easyNewBadge = (ImageView) findViewById(R.id.iv_easy_new);
        // The badge stays visible until the easy option has been chosen once.
        if (AppSettings.isEditorModeTipShown(this)) {
            easyNewBadge.setVisibility(View.GONE);
        } else {
            easyNewBadge.setVisibility(View.VISIBLE);
        }

        easyDescTitle = (TextView) findViewById(R.id.tv_editor_mode_easy_desc_title);
        proDescTitle = (TextView) findViewById(R.id.tv_editor_mode_pro_desc_title);

        // setFlags replaces the paint's whole flag set, so the underline becomes the only flag
        // left on these titles.
        easyDescTitle.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        proDescTitle.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        MobclickAgent.onEvent(this, "SELECT_MODE_PAGE_SHOW");
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rl_mode_easy:
                // Only the easy choice clears the badge setting; choosing pro leaves the badge in
                // place.
                if (AppSettings.isEditorModeTipShown(this) == false) {
                    AppSettings.setEditorModeTipShown(this, true);
                    easyNewBadge.setVisibility(View.GONE);
                }
                MobclickAgent.onEvent(this, "SELECT_MODE_PAGE_DUMMY_CLICK");
                intent.setClass(this, EditorChooseActivityTab.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", "image");
                intent.putExtra("bottom_show", "true");
                intent.putExtra("editortype", "editor_photo");
                // editor_mode is the only extra that differs from the pro branch below.
                intent.putExtra("editor_mode", "editor_mode_easy");
                startActivity(intent);
                break;
            case R.id.rl_mode_pro:
                MobclickAgent.onEvent(this, "SELECT_MODE_PAGE_EXPERT_CLICK");
                intent.setClass(this, EditorChooseActivityTab.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", "image");
                intent.putExtra("bottom_show", "true");
                intent.putExtra("editortype", "editor_photo");
                intent.putExtra("editor_mode", "editor_mode_pro");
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
}
