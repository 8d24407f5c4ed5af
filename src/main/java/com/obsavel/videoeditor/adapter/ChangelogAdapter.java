package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Lines of the changelog for the list dialog of the settings screen, one text row each.
 */
public class ChangelogAdapter extends ArrayAdapter<String> {

    public ChangelogAdapter(Context context, ArrayList<String> lines) {
        super(context, android.R.layout.simple_list_item_1, lines);
    }
}
