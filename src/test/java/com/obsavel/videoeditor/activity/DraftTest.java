package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.videoeditor.videomaker.photos.music.pictures.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

import java.io.File;
import java.io.FileOutputStream;

/** The project left in the editor is saved as a draft; My Studio lists it and reopens it in the editor. */
@RunWith(RobolectricTestRunner.class)
public class DraftTest {

    @Test
    public void leftProjectIsListedAndReopensInTheEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaDatabase project = new MediaDatabase(app.getFilesDir().getPath(), app.getFilesDir().getPath());
        for (String name : new String[]{"first.jpg", "second.jpg"}) {
            File picture = new File(app.getFilesDir(), name);
            FileOutputStream out = new FileOutputStream(picture);
            out.write(new byte[]{1, 2, 3});
            out.close();
            MediaClip clip = new MediaClip();
            clip.mediaType = VideoEditData.IMAGE_TYPE;
            clip.path = picture.getPath();
            clip.duration = 2000;
            project.addClip(clip);
        }

        // The user leaves the editor: the project is saved as a draft.
        Intent intent = new Intent(app, EditorActivity.class).putExtra("load_type", "image")
                .putExtra("serializableImgData", project).putExtra("is_from_editor_choose", true);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        editor.onBackPressed();
        for (int i = 0; i < 100 && VideoEditorApplication.getInstance().getDraftBoxHandler().getDraftFiles().length == 0; i++) {
            Thread.sleep(10); // the draft is written from a worker thread
        }
        // Back goes to the chooser with the project; back there leaves the editor too.
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        Robolectric.buildActivity(EditorChooseActivityTab.class, chooser).setup().get().onBackPressed();
        assertTrue(editor.isFinishing());

        // My Studio as the home page opens it; the user taps the drafts tab and the draft.
        MyStudioActivity studio = Robolectric.buildActivity(MyStudioActivity.class).setup().get();
        ListView list = (ListView) studio.findViewById(R.id.lv_studio_list);
        studio.findViewById(R.id.rb_studio_drafts).performClick();
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent reopen = shadowOf(studio).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), reopen.getComponent().getClassName());

        EditorActivity reopened = Robolectric.buildActivity(EditorActivity.class, reopen).setup().get();
        reopened.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        reopened.findViewById(R.id.bt_video_fullscreen).performClick();
        MediaDatabase shown = (MediaDatabase) shadowOf(reopened).getNextStartedActivity()
                .getSerializableExtra("serializableImgData");
        assertEquals(2, shown.getClipArray().size());
        assertEquals(project.getClip(1).path, shown.getClip(1).path);
    }
}
