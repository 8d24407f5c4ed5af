package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.config.PathConfig;
import com.videoeditor.videomaker.photos.music.pictures.R;

/**
 * The full-screen export of the reverse tool, opened by the share screen with the tool's request ("trim_bundle"):
 * reverses the clip with Tools, shows the progress and ends, as the background export does, on the result screen
 * for channel 1 (save) and on the background share screen, which sends the file to the chosen app, otherwise.
 */
public class FullScreenExportToolsActivity extends BaseActivity {

    private ProgressBar progressBar;
    private TextView progressText;
    private String outputPath;

    /** Tools' job messages: arg1 the ms done, arg2 the total, obj true once the file is written. */
    private final Handler exportHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int progress = msg.arg2 > 0 ? msg.arg1 * 100 / msg.arg2 : 0;
            progressBar.setProgress(progress);
            progressText.setText(progress + "%");
            if ((Boolean) msg.obj) {
                openResult();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_export_tools);
        progressBar = (ProgressBar) findViewById(R.id.ProgressBar_circular);
        progressText = (TextView) findViewById(R.id.ProgressBar_circular_text);
        Bundle bundle = getIntent().getBundleExtra("trim_bundle");
        outputPath = bundle.getString("outputPath");
        Tools.exportReverseVideo(this, exportHandler, bundle.getStringArrayList("inputPathList"), outputPath,
                bundle.getInt("startTime"), bundle.getInt("endTime"), 1, bundle.getInt("compressWidth"),
                bundle.getInt("compressHeight"), PathConfig.getReverseTempDir(3), true);
    }

    private void openResult() {
        VideoEditorApplication.getInstance().addExportedVideo(outputPath, false, 0, "");
        int shareChannel = getIntent().getIntExtra("shareChannel", 1);
        ResolveInfo resolveInfo = getIntent().getParcelableExtra("paramResolveInfo");
        Intent intent = new Intent(this,
                shareChannel == 1 ? ShareResultActivity.class : ShareBackgroundActivity.class);
        intent.putExtra("shareChannel", shareChannel);
        intent.putExtra("path", outputPath);
        intent.putExtra("editorType", getIntent().getStringExtra("editorType"));
        intent.putExtra("paramResolveInfo", resolveInfo);
        startActivity(intent);
        finish();
    }

    /** Back stops the export: the job ends without writing the file. */
    @Override
    public void onBackPressed() {
        Tools.nativeAbortTranscoding();
        super.onBackPressed();
    }
}
