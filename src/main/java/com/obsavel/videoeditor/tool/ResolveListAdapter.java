/*
 * A BaseAdapter over a list of ResolveInfo entries for share targets. getView builds each row in
 * code as a horizontal layout holding a fixed-size icon and a label, reusing recycled rows when it
 * can. It fills the row by loading the entry's icon and label through the package manager taken at
 * construction. A null list counts as empty.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter of the apps that can receive a share: each row shows the app's icon and label.
 */
public class ResolveListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The package manager is fetched once here and then used for every row's loadIcon and
     * loadLabel.
     */
    private final PackageManager packageManager;
    private final List<ResolveInfo> resolveList;

    public ResolveListAdapter(Context context, List<ResolveInfo> resolveList) {
        this.context = context;
        this.packageManager = context.getPackageManager();
        this.resolveList = resolveList;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list never asks getItem or getView for a position;
        // getItem itself does not check for null.
        return resolveList == null ? 0 : resolveList.size();
    }

    @Override
    public ResolveInfo getItem(int position) {
        return resolveList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list's contents change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is assumed to be a row this method built, and the cast relies on that.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            int padding = DensityUtils.dip2px(context, 8);
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            // AbsListView.LayoutParams is used because the row's parent is a list view.
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            int iconSize = DensityUtils.dip2px(context, 40);
            ImageView icon = new ImageView(context);
            row.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
            TextView label = new TextView(context);
            label.setPadding(padding, 0, 0, 0);
            row.addView(label);
        }
        // Children are found by index, 0 for the icon and 1 for the label, matching the order they
        // were added above; reordering the addView calls breaks this.
        ResolveInfo info = getItem(position);
        ((ImageView) row.getChildAt(0)).setImageDrawable(info.loadIcon(packageManager));
        ((TextView) row.getChildAt(1)).setText(info.loadLabel(packageManager));
        return row;
    }
}
