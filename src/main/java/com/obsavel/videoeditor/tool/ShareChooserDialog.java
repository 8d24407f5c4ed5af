package com.obsavel.videoeditor.tool;

import android.app.Dialog;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obsavel.videoeditor.activity.ShareActivity;

import java.util.ArrayList;

/**
 * The "more" share chooser: the apps that can take the video, one row each; tapping an app (an item of type -1)
 * shares the video to it through the share screen.
 */
public class ShareChooserDialog extends Dialog {

    public ShareChooserDialog(final ShareActivity activity, final ArrayList<ShareTargetItem> items,
                              final ResolveListAdapter adapter) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (items.get(position).type == -1) {
                    ResolveInfo target = adapter.getItem(position);
                    activity.shareToTarget(target);
                }
            }
        });
        setContentView(list);
    }
}
