/*
 * Lists, by file name, the files ending in ".mp3" in the audio output folder, in the order the
 * file system returns them.
 */
package com.obsavel.videoeditor.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obsavel.videoeditor.config.PathConfig;

import java.io.File;
import java.util.ArrayList;

/**
 * The user's converted audio: the MP3 files of the audio output folder, by file name.
 */
public class MyNewMp3Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> names = new ArrayList<String>();
        // listFiles returns null when the folder is missing or cannot be read, and the list is
        // then empty.
        File[] files = new File(PathConfig.getAudioOutputDir(3)).listFiles();
        if (files != null) {
            for (File file : files) {
                // The match is case-sensitive, so a file named "song.MP3" is not listed.
                if (file.getName().endsWith(".mp3")) {
                    names.add(file.getName());
                }
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        setContentView(list);
    }
}
