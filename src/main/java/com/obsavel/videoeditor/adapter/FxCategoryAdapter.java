/*
 * Lists MaterialCategory rows, each with a name, a cover image loaded through
 * VideoEditorApplication.displayImage, and an update marker. setCategories replaces the list and
 * appendCategories extends it, and both refresh the view. Each bind compares the category's
 * ver_code with its old_code to decide whether to show the marker. Categories with old_code 0 are
 * also reported to the CategoryListener.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.MaterialCategory;
import com.obsavel.videoeditor.listener.CategoryListener;
import com.obsavel.videoeditor.util.ImageOptionsUtil;

import java.util.List;

public class FxCategoryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private final Context context;
    private List<MaterialCategory> categories;
    private CategoryListener categoryListener;
    private Boolean showIndicator = false;
    private int layoutType;
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;

    public FxCategoryAdapter(Context context, Boolean showIndicator, int layoutType,
                             CategoryListener categoryListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutType = layoutType;
        this.showIndicator = showIndicator;
        this.categoryListener = categoryListener;
        imageOptions = ImageOptionsUtil.getDisplayImageOptions(R.drawable.ic_load_bg, true, true, true);
    }

    public void setCategories(List<MaterialCategory> list) {
        categories = list;
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored. When no list is held yet, the given list itself is adopted, so later
     * appends add to the caller's list.
     */
    public void appendCategories(List<MaterialCategory> list) {
        if (list != null){
            if (categories == null){
                categories = list;
                notifyDataSetChanged();
                return;
            }
            categories.addAll(list);
            notifyDataSetChanged();
        }
    }

    public int getCount() {
        return categories != null ? categories.size() : 0;
    }

    public Object getItem(int i) {
        return getCategoryAt(i);
    }

    /**
     * Only null-checks the list; the index must already be within 0 to getCount() - 1.
     */
    public MaterialCategory getCategoryAt(int i) {
        return categories != null ? categories.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CategoryViewHolder holder;
        // Recycled views carry their holder as a tag, so inflation and view lookups only happen
        // for new rows.
        if (view == null) {
            holder = new CategoryViewHolder();

            view = inflater.inflate(R.layout.adapter_fx_category, null);
            holder.title = (TextView) view.findViewById(R.id.tv_title);
            holder.cover = (ImageView) view.findViewById(R.id.cover);
            holder.marker = (ImageView) view.findViewById(R.id.marker);

            view.setTag(holder);
        } else {
            holder = (CategoryViewHolder) view.getTag();
        }

        final MaterialCategory item   = getCategoryAt(i);
        holder.title.setText(item.getName());
        VideoEditorApplication.getInstance().displayImage(item.getIcon_url(), holder.cover, imageOptions);
        // An old_code of 0 hides the marker and calls onCategoryFirstShown on every bind of that
        // row, so categoryListener must be set in that case. Otherwise the marker shows only when
        // ver_code exceeds old_code: 5 over 3 shows it, and 3 over 3 hides it.
        if (item.getOld_code() == 0) {
            holder.marker.setVisibility(View.GONE);
            categoryListener.onCategoryFirstShown(item);
        } else if (item.getVer_code() > item.getOld_code()) {
            holder.marker.setVisibility(View.VISIBLE);
        } else {
            holder.marker.setVisibility(View.GONE);
        }

        return view;
    }

    class CategoryViewHolder {
        TextView title;
        ImageView cover;
        ImageView marker;
    }
}
