/*
 * Tests the media chooser against an in-memory MediaStore. FakeMediaStore is registered under the
 * MediaStore authority and keeps the rows inserted in setup: two small video files that
 * ShadowMediaMetadataRetriever describes as 5 s videos. Each test opens the chooser with a set of
 * extras, clicks list rows and the confirm button through choose, and reads the next started
 * activity. Two tests then carry the project into the editor, feed the results of the settings,
 * chooser and paint screens back with receiveResult, and read the final project from the
 * full-screen preview intent.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.ListView;

import com.videoeditor.videomaker.photos.music.pictures.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The chooser lists the device's videos; chosen clips go to the editor or to a trim tool. */
@RunWith(RobolectricTestRunner.class)
public class EditorChooseActivityTabTest {

    /** MediaStore's rows, by content URI. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Rows are grouped by the exact content URI they were inserted under; a query on any other
         * URI finds nothing.
         */
        private final Map<Uri, List<ContentValues>> rows = new HashMap<Uri, List<ContentValues>>();

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as started; it needs no setup.
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (!rows.containsKey(uri)) {
                rows.put(uri, new ArrayList<ContentValues>());
            }
            // The _ID is the row's 1-based position under its URI, so the two setup videos get 1
            // and 2; the caller's ContentValues is changed in place and stored as is.
            values.put(MediaStore.MediaColumns._ID, rows.get(uri).size() + 1);
            rows.get(uri).add(values);
            // The same URI comes back, not a URI for the new row.
            return uri;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Selection, arguments and sort order are ignored: every stored row comes back in
            // insertion order, with only the projected columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (rows.containsKey(uri)) {
                for (ContentValues values : rows.get(uri)) {
                    // projection.length is read for each row, so a query that finds rows needs a
                    // non-null projection.
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        // A projected column that the row lacks is null in the cursor.
                        row[i] = values.get(projection[i]);
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Nothing is ever removed; zero rows are reported.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private Application app;
    /**
     * Paths in insertion order; the tests compare list rows with these by index.
     */
    private final List<String> videos = new ArrayList<String>();

    @Before
    public void deviceWithTwoVideos() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Replaces the MediaStore provider for this test's content resolver, so every insert and
        // query below reaches FakeMediaStore.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        // The clip files are videos, not pictures.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        for (String name : new String[] { "beach.mp4", "party.mp4" }) {
            File file = new File(app.getCacheDir(), name);
            FileOutputStream out = new FileOutputStream(file);
            out.write(new byte[] { 0, 0, 0, 24 });
            out.close();
            // Metadata is keyed by file path: each file reports a video track and a 5000 ms
            // duration.
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.DATA, file.getPath());
            // Stores the row under the external video URI, the only URI the fake holds rows for.
            app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            videos.add(file.getPath());
        }
    }

    /**
     * The three arguments are the only extras the tests vary; editortype is what sends confirm to
     * the editor, TrimQuickActivity or TrimActivity in the tests below.
     */
    private EditorChooseActivityTab open(String loadType, String bottomShow, String editorType) {
        Intent intent = new Intent(app, EditorChooseActivityTab.class);
        intent.putExtra("type", "input");
        intent.putExtra("load_type", loadType);
        intent.putExtra("bottom_show", bottomShow);
        intent.putExtra("editortype", editorType);
        return Robolectric.buildActivity(EditorChooseActivityTab.class, intent).setup().get();
    }

    private static void choose(EditorChooseActivityTab chooser, int... rows) {
        ListView list = (ListView) chooser.findViewById(R.id.lv_choose_media);
        for (int row : rows) {
            // Each row is clicked with the adapter's own id for that position; when no rows are
            // given, only confirm is pressed.
            list.performItemClick(null, row, list.getItemIdAtPosition(row));
        }
        chooser.findViewById(R.id.bt_choose_confirm).performClick();
    }

    @Test
    public void twoVideosOpenTheEditorWhereAChangeIsKept() {
        EditorChooseActivityTab chooser = open("image/video", "true", "editor_video");
        choose(chooser, 0, 1);
        Intent editor = shadowOf(chooser).getNextStartedActivity();
        assertEquals("com.obsavel.videoeditor.activity.EditorActivity", editor.getComponent().getClassName());
        MediaDatabase project = (MediaDatabase) editor.getSerializableExtra("serializableImgData");
        assertEquals(2, project.getClipArray().size());
        assertEquals(videos.get(0), project.getClip(0).path);
        assertEquals(videos.get(1), project.getClip(1).path);

        // In the editor the user makes the project square in the settings screen; the project keeps it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditorActivity editorActivity = Robolectric.buildActivity(EditorActivity.class, editor).setup().get();
        editorActivity.onWindowFocusChanged(true);
        shadowOf(editorActivity).clickMenuItem(R.id.action_settings);
        Intent settingsIntent = shadowOf(editorActivity).getNextStartedActivity();
        EditorSettingsActivity settings = Robolectric.buildActivity(EditorSettingsActivity.class, settingsIntent).setup().get();
        settings.findViewById(R.id.rb_settings_square).performClick();
        settings.onBackPressed();
        // Robolectric does not pass results between activities by itself, so the settings screen's
        // result is handed to the editor by hand.
        shadowOf(editorActivity).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        editorActivity.findViewById(R.id.bt_video_fullscreen).performClick();
        MediaDatabase kept = (MediaDatabase) shadowOf(editorActivity).getNextStartedActivity().getSerializableExtra("serializableImgData");
        // After the square choice, the project's videoMode is expected to be 1.
        assertEquals(1, kept.videoMode);
    }

    @Test
    public void clipsAddedInTheEditorJoinItsProject() {
        EditorChooseActivityTab chooser = open("image/video", "true", "editor_video");
        choose(chooser, 0);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
                shadowOf(chooser).getNextStartedActivity()).setup().get();
        editor.onWindowFocusChanged(true);
        AdapterView<?> tools = (AdapterView<?>) editor.findViewById(R.id.ln_editor_advance_cloud_eye);

        // The add clip tool: more media from the chooser (request 4), then a painted blank clip (request 5).
        tools.performItemClick(null, 12, 12);
        ShadowDialog.getLatestDialog().findViewById(R.id.rv_select_clips_editor).performClick();
        ShadowActivity.IntentForResult more = shadowOf(editor).getNextStartedActivityForResult();
        EditorChooseActivityTab moreChooser = Robolectric.buildActivity(EditorChooseActivityTab.class, more.intent).setup().get();
        choose(moreChooser, 1);
        // The second chooser's result brings in video 1, which joins after the original clip.
        shadowOf(editor).receiveResult(more.intent, shadowOf(moreChooser).getResultCode(), shadowOf(moreChooser).getResultIntent());
        tools.performItemClick(null, 12, 12);
        ShadowDialog.getLatestDialog().findViewById(R.id.rv_add_blank_clips_editor).performClick();
        ShadowActivity.IntentForResult blank = shadowOf(editor).getNextStartedActivityForResult();
        PaintNewClipActivity paint = Robolectric.buildActivity(PaintNewClipActivity.class, blank.intent).setup().get();
        paint.findViewById(R.id.paint_done_button).performClick();
        shadowOf(editor).receiveResult(blank.intent, shadowOf(paint).getResultCode(), shadowOf(paint).getResultIntent());

        editor.findViewById(R.id.bt_video_fullscreen).performClick();
        MediaDatabase project = (MediaDatabase) shadowOf(editor).getNextStartedActivity().getSerializableExtra("serializableImgData");
        // Three clips: the first video at 0, the second video added through the chooser at 1, and
        // the painted blank clip, an image, at 2.
        assertEquals(3, project.getClipArray().size());
        assertEquals(videos.get(1), project.getClip(1).path);
        assertEquals(VideoEditData.IMAGE_TYPE, project.getClip(2).mediaType);
    }

    @Test
    public void oneVideoGoesToItsTool() {
        // With editortype trim the chosen video goes to TrimQuickActivity, and with compress it
        // goes to TrimActivity; both receive its path.
        EditorChooseActivityTab chooser = open("video", "false", "trim");
        choose(chooser, 1);
        Intent trim = shadowOf(chooser).getNextStartedActivity();
        assertEquals("com.obsavel.videoeditor.activity.TrimQuickActivity", trim.getComponent().getClassName());
        assertEquals(videos.get(1), trim.getStringExtra("path"));
        assertEquals("trim", trim.getStringExtra("editor_type"));

        // A new chooser is built for the second case, so the first chooser's started intent does
        // not interfere.
        chooser = open("video", "false", "compress");
        choose(chooser, 0);
        trim = shadowOf(chooser).getNextStartedActivity();
        assertEquals("com.obsavel.videoeditor.activity.TrimActivity", trim.getComponent().getClassName());
        assertEquals(videos.get(0), trim.getStringExtra("path"));
    }

    @Test
    public void anEmptyChoiceIsRefused() {
        EditorChooseActivityTab chooser = open("image/video", "true", "editor_video");
        choose(chooser);
        // No activity starts, the chooser stays open, and the select_a_clip_to_edit toast explains
        // why.
        assertNull(shadowOf(chooser).getNextStartedActivity());
        assertFalse(chooser.isFinishing());
        assertEquals(app.getString(R.string.select_a_clip_to_edit), ShadowToast.getTextOfLatestToast());
    }
}
