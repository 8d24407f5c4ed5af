/*
 * Binds a caller-owned list of EffectItem to rows, reusing convertView. Selection is one position
 * plus a selectable switch, and both setters redraw every row. Icons come from
 * EffectListAdapter.showIcon, the same helper ToolboxAdapter uses.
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
 * Editor tool list: icon and name per item. Every row gets the click and touch listeners given at
 * construction (its tag is its position); the selected row is highlighted while the adapter is
 * selectable.
 */
public class MediaListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<EffectItem> items;
    private final View.OnClickListener clickListener;
    private final View.OnTouchListener touchListener;
    private boolean selectable = true;
    /**
     * -1 means no row is selected, since no position equals -1.
     */
    private int selectedPosition = -1;

    public MediaListAdapter(Context context, List<EffectItem> items, View.OnClickListener clickListener,
                            View.OnTouchListener touchListener) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.clickListener = clickListener;
        this.touchListener = touchListener;
    }

    /**
     * Turning selection off keeps selectedPosition, so turning it back on restores the same
     * highlight.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_effect_list_item, parent, false);
        }
        EffectItem item = items.get(position);
        ImageView iconView = (ImageView) convertView.findViewById(R.id.iv_effect_icon);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_effect_name);
        EffectListAdapter.showIcon(iconView, item);
        nameView.setText(item.name);
        // With selectable true and selectedPosition 2, only row 2 is marked selected; with
        // selectable false, no row is.
        boolean selected = selectable && position == selectedPosition;
        convertView.setSelected(selected);
        nameView.setSelected(selected);
        // The tag is the row position, so the shared click and touch listeners can tell which row
        // fired. It is set on every call because a convertView may have held another position.
        convertView.setTag(position);
        if (clickListener != null) {
            convertView.setOnClickListener(clickListener);
        }
        if (touchListener != null) {
            convertView.setOnTouchListener(touchListener);
        }
        return convertView;
    }
}
