package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obsavel.videoeditor.entity.EffectItem;
import com.obsavel.videoeditor.tool.EditorPreferences;
import com.videoeditor.videomaker.photos.music.pictures.R;

import java.util.List;

/**
 * Items of the editor's horizontal effect lists (themes, filters, music): an icon, an optional
 * name, and one mark. The selected row (by position or by item id) is highlighted while the
 * adapter is selectable; in edit mode the selected row shows the edit mark instead of its own. A
 * material still to be downloaded shows the download mark, a pro material the lock mark, whose
 * tap goes to the listener given at construction. The first entry of the theme (type 0) and music
 * (type 2) lists opens the material store and carries a "new" dot until the store was opened.
 */
public class EffectListAdapter extends BaseAdapter {

    private static final int TYPE_THEME = 0;
    private static final int TYPE_MUSIC = 2;

    public static class ViewHolder {
        /** Its tag is the row's EffectItem. */
        public ImageView iconView;
        public ImageView markView;
        public View newView;
        public TextView nameView;
    }

    private final Context context;
    private final LayoutInflater inflater;
    private List<EffectItem> items;
    private final boolean showNames;
    private final int type;
    private final View.OnClickListener proClickListener;
    private int selectedPosition = -1;
    private int selectedId = Integer.MIN_VALUE;
    private boolean selectable = true;
    private boolean editMode;

    public EffectListAdapter(Context context, List<EffectItem> items, boolean showNames, int type,
                             View.OnClickListener proClickListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.showNames = showNames;
        this.type = type;
        this.proClickListener = proClickListener;
    }

    public void setItems(List<EffectItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        selectedId = Integer.MIN_VALUE;
        notifyDataSetChanged();
    }

    public void selectItem(int position) {
        setSelectedPosition(position);
    }

    public void setSelectIndex(int position) {
        setSelectedPosition(position);
    }

    /** Selects the item whose id is given, wherever it stands in the list. */
    public void setSelectedId(int id) {
        selectedId = id;
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void selectById(int id) {
        setSelectedId(id);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void setDisplayMode(boolean editMode) {
        setEditMode(editMode);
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

    private boolean isSelected(int position, EffectItem item) {
        return selectable && (position == selectedPosition || (selectedId != Integer.MIN_VALUE && item.id == selectedId));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_effect_list_item, parent, false);
            holder = new ViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_effect_icon);
            holder.markView = (ImageView) convertView.findViewById(R.id.iv_effect_mark);
            holder.newView = convertView.findViewById(R.id.v_effect_new);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_effect_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        EffectItem item = items.get(position);
        holder.iconView.setTag(item);
        showIcon(holder.iconView, item);
        holder.nameView.setText(item.name);
        holder.nameView.setVisibility(showNames ? View.VISIBLE : View.GONE);
        boolean selected = isSelected(position, item);
        convertView.setSelected(selected);
        holder.nameView.setSelected(selected);

        holder.markView.setOnClickListener(null);
        holder.markView.setClickable(false);
        if (selected && editMode) {
            holder.markView.setImageResource(R.drawable.ic_edit_setting);
            holder.markView.setVisibility(View.VISIBLE);
        } else if (item.downloadState == 1) {
            holder.markView.setImageResource(R.drawable.btn_download_material);
            holder.markView.setVisibility(View.VISIBLE);
        } else if (item.isPro == 1) {
            holder.markView.setImageResource(R.drawable.ic_theme_unlock);
            holder.markView.setVisibility(View.VISIBLE);
            if (proClickListener != null) {
                holder.markView.setTag(item);
                holder.markView.setOnClickListener(proClickListener);
            }
        } else {
            holder.markView.setVisibility(View.GONE);
        }

        boolean storeNotOpened = position == 0
                && ((type == TYPE_THEME && !EditorPreferences.isThemeMaterialClicked(context))
                || (type == TYPE_MUSIC && !EditorPreferences.isMusicMaterialClicked(context)));
        holder.newView.setVisibility(storeNotOpened ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * A built-in item shows its icon resource. A material shows the icon.png of its folder, or
     * the image at its address, through the image loader when the application has set it up.
     */
    static void showIcon(ImageView iconView, EffectItem item) {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().cancelDisplayTask(iconView);
        }
        if (item.iconResId != 0) {
            iconView.setImageResource(item.iconResId);
            return;
        }
        iconView.setImageResource(R.drawable.ic_load_bg);
        if (item.path != null && ImageLoader.getInstance().isInited()) {
            String uri = item.path.startsWith("http") ? item.path : "file://" + item.path + "icon.png";
            ImageLoader.getInstance().displayImage(uri, iconView);
        }
    }
}
