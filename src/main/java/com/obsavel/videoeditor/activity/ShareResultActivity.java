package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.util.FileUtil;
import com.videoeditor.videomaker.photos.music.pictures.R;

import java.io.File;

/**
 * The screen an export ends on: shows the written file ("path": name, size and a frame of it) and sends it to the
 * share screen's targets with ACTION_SEND; a target app that is not installed opens its store page.
 */
public class ShareResultActivity extends BaseActivity {

    public static ShareResultActivity instance;

    public boolean isDestroyed;

    private String path;
    private String editorType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_share_result);
        path = getIntent().getStringExtra("path");
        editorType = getIntent().getStringExtra("editorType");
        File file = new File(path == null ? "" : path);
        ((TextView) findViewById(R.id.tv_share_result_name)).setText(file.getName());
        ((TextView) findViewById(R.id.tv_share_result_size)).setText(FileUtil.formatSize(file.length(), 1073741824L));
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
        if (thumbnail != null) {
            ((ImageView) findViewById(R.id.iv_share_result_thumbnail)).setImageBitmap(thumbnail);
        }
        bindShareTarget(R.id.to_youtube, "com.google.android.youtube");
        bindShareTarget(R.id.to_facebook, "com.facebook.katana");
        bindShareTarget(R.id.to_instagram, "com.instagram.android");
        bindShareTarget(R.id.to_whatApp, "com.whatsapp");
        bindShareTarget(R.id.to_line, "jp.naver.line.android");
        bindShareTarget(R.id.to_more, null);
    }

    private void bindShareTarget(int viewId, final String packageName) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(packageName);
            }
        });
    }

    /** Sends the file to the app of packageName, or to the app the user picks when it is null. */
    private void share(String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(editorType != null && editorType.equalsIgnoreCase("mp3") ? "audio/*" : "video/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        if (packageName != null) {
            intent.setPackage(packageName);
            if (intent.resolveActivity(getPackageManager()) == null) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(VideoEditorApplication.marketUrlPrefix + "apps/details?id=" + packageName)));
                return;
            }
        }
        startActivity(intent);
    }

    /** The background export service ends its binding here; this screen starts no export, so it holds none. */
    public void unbindExportService() {
    }

    @Override
    protected void onDestroy() {
        isDestroyed = true;
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
