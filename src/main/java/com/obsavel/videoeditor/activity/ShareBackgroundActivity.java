package com.obsavel.videoeditor.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * The result screen of an export that ran away from the share screen for a share target: the file ("path") with
 * the share actions of ShareResultActivity, sent at once to the app the user chose there ("paramResolveInfo").
 */
public class ShareBackgroundActivity extends ShareResultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResolveInfo resolveInfo = getIntent().getParcelableExtra("paramResolveInfo");
        if (resolveInfo != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName,
                    resolveInfo.activityInfo.name));
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(getIntent().getStringExtra("path"))));
            startActivity(intent);
        }
    }
}
