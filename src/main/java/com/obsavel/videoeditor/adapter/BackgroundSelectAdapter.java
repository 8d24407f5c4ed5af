/*
 * Shows background choices taken from drawable resources and marks those whose selected flag is
 * set. The flag is read on every bind, so a caller changes the selection in the items and then
 * calls setItems or notifyDataSetChanged to redraw. Views are recycled through a tagged holder.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.entity.BackgroundItem;

import java.util.List;

public class BackgroundSelectAdapter extends BaseAdapter {

    private final Context context;
    private List<BackgroundItem> items;

    public BackgroundSelectAdapter(Context context, List<BackgroundItem> items) {
        this.context = context;
        this.items = items;
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    public BackgroundItem getItemAt(int i) {
        return items == null ? null : items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    public void setItems(List<BackgroundItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        BackgroundViewHolder holder;

        if (convertView == null) {
            holder = new BackgroundViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_bg_select_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.item_image);
            holder.selectMark = (ImageView) convertView.findViewById(R.id.item_select);
            convertView.setTag(holder);
        } else {
            holder = (BackgroundViewHolder) convertView.getTag();
        }

        BackgroundItem item = items.get(position);
        // Both the image and the mark are set on every bind, because a recycled view still holds
        // the previous item's state.
        holder.image.setImageResource(item.drawableRes);
        if (item.selected) {
            holder.selectMark.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the mark's space reserved, so marked and unmarked
            // cells lay out alike.
            holder.selectMark.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public class BackgroundViewHolder {
        ImageView image;
        ImageView selectMark;
    }
}
