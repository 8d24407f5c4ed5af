/*
 * Binds a caller-owned EffectItem list to the same row layout MediaListAdapter uses, but with no
 * selection, tags or listeners. Icons go through EffectListAdapter.showIcon, and rows reuse
 * convertView.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavel.videoeditor.entity.EffectItem;
import com.videoeditor.videomaker.photos.music.pictures.R;

import java.util.List;

/**
 * Tools of the editor's toolbox: an icon and a name per tool.
 */
public class ToolboxAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<EffectItem> tools;

    public ToolboxAdapter(Context context, List<EffectItem> tools) {
        this.inflater = LayoutInflater.from(context);
        this.tools = tools;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty toolbox.
        return tools == null ? 0 : tools.size();
    }

    @Override
    public Object getItem(int position) {
        return tools.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout is inflated only when there is no recycled row; the icon and name are
        // overwritten on every call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_effect_list_item, parent, false);
        }
        EffectItem tool = tools.get(position);
        EffectListAdapter.showIcon((ImageView) convertView.findViewById(R.id.iv_effect_icon), tool);
        ((TextView) convertView.findViewById(R.id.tv_effect_name)).setText(tool.name);
        return convertView;
    }
}
