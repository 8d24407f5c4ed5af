package com.obsavel.videoeditor.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obsavel.videoeditor.config.PathConfig;

import java.io.File;
import java.util.ArrayList;

/**
 * The user's converted audio: the MP3 files of the audio output folder and of the video output folder (where
 * an MP3 named after its video goes), by file name.
 */
public class MyNewMp3Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> names = new ArrayList<String>();
        for (String dir : new String[] { PathConfig.getAudioOutputDir(3), PathConfig.getVideoOutputDir(3) }) {
            File[] files = new File(dir).listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().endsWith(".mp3")) {
                        names.add(file.getName());
                    }
                }
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        setContentView(list);
    }
}
