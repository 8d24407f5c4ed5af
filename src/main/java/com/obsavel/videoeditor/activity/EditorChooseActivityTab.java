/*
 * Work starts with the storage permission. Once it is granted, loadMedia queries MediaStore for
 * videos and/or pictures, newest first, and shows their names in one list through a MergeCursor.
 * Confirm reads the checked rows' file paths, and the camera result supplies paths with per-clip
 * filters and sounds. Both go to handOver, which either sends the first path to a one-video tool
 * screen, or adds every path to a MediaDatabase and then opens the editor or the GIF trim screen,
 * or returns the project. The static fields expose this screen's state to other classes.
 */
package com.obsavel.videoeditor.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleCursorAdapter;

import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.config.PathConfig;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.PermissionUtil;
import com.videoeditor.videomaker.photos.music.pictures.R;

import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The clip chooser: the device's videos and/or pictures ("load_type") by file name. With the
 * bottom bar ("bottom_show" "true") several clips are chosen for the editor: "type" "input" opens
 * EditorActivity with a new project, "output" and "editorClip" append them to the caller's project
 * and return it. Without it one video goes to the tool named by "editortype" (trim, mp3, compress...).
 */
public class EditorChooseActivityTab extends BaseActivity {

    /**
     * The live chooser. onDestroy clears it only while it still points at this one.
     */
    public static EditorChooseActivityTab instance;
    /**
     * True when opened with type output; onBackPressed uses it to decide whether to close the
     * editor as well.
     */
    public static boolean isFromEditor;
    /**
     * Set just before an edited project is returned to the caller.
     */
    public static boolean isReturning;
    /**
     * This class only ever sets it to true, when the intent's isAddClip extra is true, and never
     * resets it.
     */
    public static boolean isAddClip;
    /**
     * This class only clears it, when a camera result arrives.
     */
    public static boolean fromCapture;

    public boolean stayOpen;

    /**
     * Request code for the camera screen.
     */
    private static final int REQUEST_CAPTURE = 1;

    private ListView listView;
    private String type;
    private String loadType;
    private String editorType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        loadType = intent.getStringExtra("load_type");
        // The default loads both kinds. image or video alone skips the other query in loadMedia.
        if (loadType == null) {
            loadType = "image/video";
        }
        editorType = intent.getStringExtra("editortype");
        if (editorType == null) {
            // Without editortype the clips go to the editor.
            editorType = "editor_video";
        }
        isFromEditor = "output".equals(type);
        if (intent.getBooleanExtra("isAddClip", false)) {
            isAddClip = true;
        }
        // Only the string value true turns on multiple choice and the camera button.
        boolean several = "true".equals(intent.getStringExtra("bottom_show"));
        setContentView(R.layout.activity_editor_choose);
        listView = (ListView) findViewById(R.id.lv_choose_media);
        listView.setChoiceMode(several ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        View camera = findViewById(R.id.bt_choose_camera);
        camera.setVisibility(several ? View.VISIBLE : View.GONE);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent capture = new Intent(EditorChooseActivityTab.this, CameraActivity.class);
                capture.putExtra("isFromChoose", true);
                startActivityForResult(capture, REQUEST_CAPTURE);
            }
        });
        findViewById(R.id.bt_choose_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        // With the permission, the list fills now. Otherwise it fills in
        // onRequestPermissionsResult after a grant and stays empty after a denial.
        if (PermissionUtil.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            loadMedia();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result counts; a denial or an empty array leaves the list empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadMedia();
        }
    }

    private void loadMedia() {
        List<Cursor> cursors = new ArrayList<Cursor>();
        // Videos come before pictures in the merged list, and each group is newest first.
        if (!"image".equals(loadType)) {
            query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursors);
        }
        if (!"video".equals(loadType)) {
            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursors);
        }
        // If both queries return null, the list gets no adapter.
        if (cursors.isEmpty()) {
            return;
        }
        Cursor cursor = new MergeCursor(cursors.toArray(new Cursor[cursors.size()]));
        // The row layout follows the choice mode set in onCreate: check boxes for several clips, a
        // radio button for one.
        int row = listView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE
                ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice;
        listView.setAdapter(new SimpleCursorAdapter(this, row, cursor,
                new String[] { MediaStore.MediaColumns.DISPLAY_NAME }, new int[] { android.R.id.text1 }, 0));
    }

    private void query(Uri uri, List<Cursor> cursors) {
        // _ID is the row id column SimpleCursorAdapter requires, and DATA holds the file path that
        // confirm reads.
        Cursor cursor = getContentResolver().query(uri,
                new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
                        MediaStore.MediaColumns.DATA },
                null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            cursors.add(cursor);
        }
    }

    private void confirm() {
        ArrayList<String> paths = new ArrayList<String>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        // A null result adds nothing. Entries whose value is false are positions that were checked
        // and then unchecked.
        for (int i = 0; checked != null && i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                // The row's item is the merged cursor moved to that position, so its DATA column
                // is that file's path.
                Cursor cursor = (Cursor) listView.getItemAtPosition(checked.keyAt(i));
                paths.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
            }
        }
        // With nothing checked, a toast asks for a clip and the screen stays open.
        if (paths.isEmpty()) {
            ToastUtil.show(R.string.select_a_clip_to_edit, -1, 1);
            return;
        }
        handOver(paths, null, null);
    }

    /** Clips recorded by the camera come back with their filters and music. */
    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 11090 with data is used. The camera's paths, filter modes and sounds
        // line up by index.
        if (resultCode == 11090 && data != null) {
            fromCapture = false;
            ArrayList<String> paths = data.getStringArrayListExtra("capture_data_path");
            if (paths != null && !paths.isEmpty()) {
                handOver(paths, data.getIntegerArrayListExtra("capture_data_filter"),
                        (List<SoundEntity>) data.getSerializableExtra("capture_data_sound"));
            }
        }
    }

    /**
     * There are two routes. A tool screen takes only the first path. The editor route adds each
     * path as a clip and attaches the i-th filter and sound to the clip from the i-th path when
     * that path was added.
     */
    private void handOver(ArrayList<String> paths, List<Integer> filters, List<SoundEntity> sounds) {
        String tool = toolScreen();
        if (tool != null) {
            String path = paths.get(0);
            ArrayList<String> playlist = new ArrayList<String>();
            playlist.add(path);
            Intent intent = new Intent();
            intent.setClassName(this, tool);
            intent.putExtra("editor_type", editorType);
            intent.putExtra("selected", 0);
            intent.putExtra("playlist", playlist);
            // The name is the part after the last slash; a path with no slash is used whole.
            intent.putExtra("name", path.substring(path.lastIndexOf('/') + 1));
            intent.putExtra("path", path);
            if ("mp3".equals(editorType)) {
                // Only the mp3 tool gets trimaudio 1.
                intent.putExtra("trimaudio", 1);
            }
            startActivity(intent);
            return;
        }
        MediaDatabase mediaDatabase = null;
        // For input a new project is always started. Other types extend the caller's project, or a
        // new one when none was passed.
        if (!"input".equals(type)) {
            mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        }
        if (mediaDatabase == null) {
            // A fresh project gets PathConfig's output and temp folders.
            mediaDatabase = new MediaDatabase(PathConfig.getOutputDirPath(3), PathConfig.getTempDirPath());
        }
        // Counting clips beforehand lets the method stop when nothing was added; each failed clip
        // has already shown its toast.
        int before = mediaDatabase.getClipArray().size();
        for (int i = 0; i < paths.size(); i++) {
            if (addClip(mediaDatabase, paths.get(i))) {
                // The clip just added is the last one in the array.
                MediaClip clip = mediaDatabase.getClip(mediaDatabase.getClipArray().size() - 1);
                if (filters != null && i < filters.size()) {
                    clip.setFilterMode(filters.get(i));
                }
                if (sounds != null && i < sounds.size()) {
                    clip.cameraClipAudio = sounds.get(i);
                }
            }
        }
        // If no new clip was added, the chooser stays open and nothing is handed on.
        if (mediaDatabase.getClipArray().size() == before) {
            return;
        }
        // Runs after the loop, so every camera sound set above is in place when it is called.
        mediaDatabase.addCameraClipAudio();
        if ("gif".equals(editorType)) {
            openGifTrim(mediaDatabase);
            return;
        }
        if ("input".equals(type)) {
            // Easy mode applies only when editor_mode is exactly editor_mode_easy.
            mediaDatabase.isEditorModeEasy = "editor_mode_easy".equals(getIntent().getStringExtra("editor_mode"));
            Intent intent = new Intent(this, EditorActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("load_type", loadType);
            bundle.putString("editor_type", editorType);
            bundle.putSerializable("serializableImgData", mediaDatabase);
            intent.putExtras(bundle);
            ArrayList<String> playlist = new ArrayList<String>();
            // The playlist holds only the first clip's path, even when several were added.
            playlist.add(mediaDatabase.getClip(0).path);
            intent.putExtra("selected", 0);
            intent.putExtra("playlist", playlist);
            intent.putExtra("is_from_editor_choose", true);
            intent.putExtra("editor_mode", getIntent().getStringExtra("editor_mode"));
            startActivity(intent);
        } else {
            Intent data = new Intent();
            data.putExtra("serializableImgData", mediaDatabase);
            data.putExtra("isEditorToChooseToEditor", true);
            setResult(RESULT_OK, data);
            // Marks that this chooser ended by returning a project to its caller.
            isReturning = true;
        }
        // The editor route and the return route both close the chooser; the GIF route finishes
        // only after a quality is picked.
        finish();
    }

    /** The share screen's GIF gate (unlocked or VIP, else ExportGifAdDialog), then the GIF quality 1 to 3. */
    private void openGifTrim(final MediaDatabase mediaDatabase) {
        // Either the GIF permission or VIP lets the user through. Otherwise only the ad dialog
        // shows, no trim screen opens and the chooser stays.
        if (!AppSettings.hasGifModePermission(this) && !AppSettings.isVip(this)) {
            new ExportGifAdDialog(this, R.style.fade_dialog_style, false).show();
            return;
        }
        DialogUtil.showSingleChoiceDialog(this, getString(R.string.select_gif_resolution),
                getResources().getStringArray(R.array.gif_quality), -1, new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // GifTrimActivity gets the first clip's real width and height.
                        MediaClip clip = mediaDatabase.getClip(0);
                        Intent intent = new Intent(EditorChooseActivityTab.this, GifTrimActivity.class);
                        intent.putExtra("serializableImgData", mediaDatabase);
                        intent.putExtra("glWidthEditor", clip.video_w_real);
                        intent.putExtra("glHeightEditor", clip.video_h_real);
                        // rb_0 maps to 1, rb_1 to 2, and any other choice to 3.
                        intent.putExtra("exportvideoquality", checkedId == R.id.rb_0 ? 1 : checkedId == R.id.rb_1 ? 2 : 3);
                        intent.putExtra("gif_photo_activity", "gif_photo_activity");
                        startActivity(intent);
                        finish();
                    }
                });
    }

    /** The screen of a one-video tool, null for the editor. */
    private String toolScreen() {
        if ("trim".equals(editorType)) {
            return TrimQuickActivity.class.getName();
        } else if ("multi_trim".equals(editorType)) {
            return TrimMultiSelectClipActivity.class.getName();
        } else if ("mp3".equals(editorType) || "compress".equals(editorType)
                || "compress_send".equals(editorType) || "video_reverse".equals(editorType)) {
            // Four tool types share TrimActivity and are told apart by the editor_type extra.
            return TrimActivity.class.getName();
        }
        return null;
    }

    private boolean addClip(MediaDatabase mediaDatabase, String path) {
        // Result 0 means the clip was added. 5 and 6 show their own messages, and any other result
        // shows the unrecognized-format one.
        switch (mediaDatabase.addClip(path, loadType, true)) {
        case 0:
            return true;
        case 5:
            ToastUtil.show(R.string.exceed_cliplimit_video, -1, 1);
            break;
        case 6:
            ToastUtil.show(R.string.add_video_format, -1, 1);
            break;
        default:
            ToastUtil.show(R.string.unregnizeformat, -1, 1);
            break;
        }
        return false;
    }

    /** Back from the chooser the editor opened on its own back leaves the editor too (its draft is saved). */
    @Override
    public void onBackPressed() {
        // The editor is closed as well only when this chooser was opened as output without
        // isEditorAddClip and an editor instance exists.
        if (isFromEditor && !getIntent().getBooleanExtra("isEditorAddClip", false) && EditorActivity.instance != null) {
            EditorActivity.instance.finish();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // changeCursor(null) closes the merged cursor, and closing a MergeCursor closes the query
        // cursors inside it.
        if (listView.getAdapter() != null) {
            ((SimpleCursorAdapter) listView.getAdapter()).changeCursor(null);
        }
        // A newer chooser may already be the instance, so it is cleared only while it still points
        // at this one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
