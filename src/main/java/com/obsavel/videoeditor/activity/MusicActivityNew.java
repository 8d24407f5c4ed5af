/*
 * Shows every device audio entry with a positive duration in a title-sorted list and returns the
 * tapped one as a SoundEntity. The list loads only once READ_EXTERNAL_STORAGE is held, either at
 * once in onCreate or after the user grants it. The cursor that feeds the adapter stays open while
 * the screen is shown and is closed in onDestroy. The static selectedSound is cleared when the
 * screen opens and set just before it returns.
 */
package com.obsavel.videoeditor.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.obsavel.videoeditor.util.PermissionUtil;
import com.videoeditor.videomaker.photos.music.pictures.R;

import org.xvideo.videoeditor.database.SoundEntity;

/**
 * The music chooser: a list of the device's audio. A tap picks that music for its whole length,
 * looping, and returns it as the SoundEntity extra "item" with the project the caller sent
 * ("serializableImgData"), under the caller's "RESULT_CODE" (RESULT_OK when it sent none).
 */
public class MusicActivityNew extends BaseActivity {

    /** The music picked last; the editor takes it (and clears it) when the picker returns without a result. */
    public static SoundEntity selectedSound;

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared here so that a pick from an earlier visit is not taken as this visit's pick when
        // the user backs out without tapping anything.
        selectedSound = null;
        setTitle(R.string.music_preload_loacal);
        listView = new ListView(this);
        setContentView(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // On a cursor adapter, the item at a position is the shared cursor moved to that
                // row, so pick reads the row that was tapped.
                pick((Cursor) parent.getItemAtPosition(position));
            }
        });
        if (PermissionUtil.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            loadMusic();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested, so only the first result is checked. If the user
        // denies it, the list stays empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadMusic();
        }
    }

    private void loadMusic() {
        // The _ID column is needed because cursor adapters require an "_id" column. Entries whose
        // duration is 0 or less are left out.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION },
                MediaStore.Audio.Media.DURATION + " > 0", null, MediaStore.Audio.Media.TITLE);
        // The query can return null. In that case no adapter is set and the list stays empty.
        if (cursor != null) {
            listView.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor,
                    new String[] { MediaStore.Audio.Media.TITLE }, new int[] { android.R.id.text1 }, 0));
        }
    }

    private void pick(Cursor cursor) {
        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
        // MediaStore gives the duration in milliseconds, and the same value is passed to
        // createSoundEntity twice.
        int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
        String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
        selectedSound = SoundEntity.createSoundEntity(name, path, false, false, name, 0, 0, duration,
                duration, true, 100);
        Intent data = new Intent();
        data.putExtra("item", selectedSound);
        data.putExtra("serializableImgData", getIntent().getSerializableExtra("serializableImgData"));
        setResult(getIntent().getIntExtra("RESULT_CODE", RESULT_OK), data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // changeCursor(null) closes the adapter's current cursor, so the query is released when
        // the screen goes away.
        if (listView.getAdapter() != null) {
            ((SimpleCursorAdapter) listView.getAdapter()).changeCursor(null);
        }
        super.onDestroy();
    }
}
