package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavel.videoeditor.entity.EffectItem;
import com.obsavel.videoeditor.util.ScreenOrientation;
import com.videoeditor.videomaker.photos.music.pictures.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera screen's filter strip: icon and name of each filter, the chosen one selected. The
 * cells turn with the device like the screen's other controls.
 */
public class EffectAdapter2 extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<EffectItem> items;
    private final List<View> cells = new ArrayList<View>();
    private int selectedIndex = 0;
    private ScreenOrientation orientation = ScreenOrientation.PORTRAIT;

    public EffectAdapter2(Context context, List<EffectItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    /**
     * fromDegrees is the sensor angle the device was held at before (0, 90 or 270); with animate,
     * the cells turn from there to the new orientation.
     */
    public void setOrientation(ScreenOrientation orientation, int fromDegrees, boolean animate) {
        this.orientation = orientation;
        int fromRotation = (360 - fromDegrees) % 360;
        if (fromRotation > 180) {
            fromRotation -= 360;
        }
        for (View cell : cells) {
            cell.animate().cancel();
            if (animate) {
                cell.setRotation(fromRotation);
                cell.animate().rotation(orientation.rotation).setDuration(300).start();
            } else {
                cell.setRotation(orientation.rotation);
            }
        }
    }

    @Override
    public int getCount() {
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
            convertView = inflater.inflate(R.layout.adapter_effect_item, parent, false);
            cells.add(convertView);
        }
        EffectItem item = items.get(position);
        // The filter list keeps each filter's icon drawable in id.
        ((ImageView) convertView.findViewById(R.id.iv_effect_icon)).setImageResource(item.id);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_effect_name);
        nameView.setText(item.name);
        convertView.setSelected(position == selectedIndex);
        nameView.setSelected(position == selectedIndex);
        convertView.setRotation(orientation.rotation);
        return convertView;
    }
}
