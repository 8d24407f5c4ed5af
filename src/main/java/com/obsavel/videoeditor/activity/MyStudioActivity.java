/*
 * Each tab fills the shared files list from a different source: the app's exported paths, the
 * capture folder, or the draft box. Only regular files are kept, and they are sorted in reverse
 * order. The adapter positions therefore match the indexes in files, which open uses. The static
 * shouldRefresh is consumed in onResume, and instance points to the open studio until it is
 * destroyed.
 */
package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.config.PathConfig;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.videoeditor.videomaker.photos.music.pictures.R;

import org.xvideo.videoeditor.data.EditorDataListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * My Studio: the user's exported videos ("REQUEST_CODE" 0), camera shots (1) and drafts (2). A video
 * or shot opens in the device's player; a draft reopens in the editor ("draftboxentity").
 */
public class MyStudioActivity extends BaseActivity {

    public static MyStudioActivity instance;
    /** Set by the screens that change the lists; the lists are read again when the studio comes back. */
    public static boolean shouldRefresh;

    /**
     * The index in this array is the tab number used by tab, "REQUEST_CODE" and loadList.
     */
    private static final int[] TAB_IDS = {R.id.rb_studio_videos, R.id.rb_studio_shots, R.id.rb_studio_drafts};

    private int tab;
    private final List<File> files = new ArrayList<File>();
    private ListView listView;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_my_studio);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView = (ListView) findViewById(R.id.lv_studio_list);
        emptyView = (TextView) findViewById(R.id.tv_studio_empty);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(files.get(position));
            }
        });
        RadioGroup tabs = (RadioGroup) findViewById(R.id.rg_studio_tabs);
        // A missing extra opens the videos tab. Any value outside 0 to 2 also falls back to tab 0.
        tab = getIntent().getIntExtra("REQUEST_CODE", 0);
        if (tab < 0 || tab >= TAB_IDS.length) {
            tab = 0;
        }
        tabs.check(TAB_IDS[tab]);
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This maps the checked radio id back to a tab index. An id that matches none,
                // such as -1 when nothing is checked, leaves tab unchanged, but the list is still
                // reloaded.
                for (int i = 0; i < TAB_IDS.length; i++) {
                    if (TAB_IDS[i] == checkedId) {
                        tab = i;
                    }
                }
                loadList();
            }
        });
        loadList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so later resumes reload again only when another
        // screen sets it.
        if (shouldRefresh) {
            shouldRefresh = false;
            loadList();
        }
    }

    private void loadList() {
        List<File> found = new ArrayList<File>();
        if (tab == 0) {
            for (String path : VideoEditorApplication.getInstance().getExportedVideos()) {
                found.add(new File(path));
            }
        } else if (tab == 1) {
            File[] shots = new File(PathConfig.getCaptureDir()).listFiles();
            if (shots != null) {
                found.addAll(Arrays.asList(shots));
            }
        } else {
            found.addAll(Arrays.asList(VideoEditorApplication.getInstance().getDraftBoxHandler().getDraftFiles()));
        }
        // The list is cleared in place because the click listener reads files by position. Paths
        // whose file no longer exists, and any folders, are dropped here.
        files.clear();
        for (File file : found) {
            if (file.isFile()) {
                files.add(file);
            }
        }
        // File ordering compares path names, so the result is descending by path, not by date. For
        // example, ".../b.mp4" comes before ".../a.mp4".
        Collections.sort(files, Collections.reverseOrder());
        List<String> names = new ArrayList<String>();
        for (File file : files) {
            // Drafts are labelled by the time their file was last modified. Videos and shots are
            // labelled by file name.
            names.add(tab == 2 ? DateFormat.format("yyyy-MM-dd HH:mm", file.lastModified()).toString()
                    : file.getName());
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        // The empty message shows only when no file survived the filter.
        emptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void open(File file) {
        if (tab == 2) {
            // When the draft cannot be read back, the user gets a toast and stays on the studio.
            EditorDataListener draft = VideoEditorApplication.getInstance().getDraftBoxHandler().reopenDraft(file);
            if (draft == null) {
                ToastUtil.show(R.string.draftbox_is_null_tip_revert);
                return;
            }
            Intent intent = new Intent(this, EditorActivity.class);
            intent.putExtra("draftboxentity", draft);
            startActivity(intent);
            return;
        }
        // The file is scanned first to get a content uri for the viewer. When the scan gives no
        // uri, nothing opens.
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        if (uri != null) {
                            startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/*")
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // This is cleared only when it still points to this screen, so a newer studio that has
        // already replaced it keeps its reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
