/*
 * Builds the home screen list. A row whose item has id -1 becomes the banner with the main entry
 * buttons, and every other row becomes a poster card whose image is loaded by URL. All banner
 * controls share bannerClickListener and all poster cards share itemClickListener, so those
 * listeners must tell the taps apart by view id or by the tagged item. Every poster card uses one
 * LayoutParams sized in the constructor from the screen width.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.HomePosterAndMaterial;
import com.obsavel.videoeditor.util.ImageOptionsUtil;

import java.util.List;

public class HomePosterAdapter extends BaseAdapter {

    private Context context;
    private List<HomePosterAndMaterial> items;
    private View.OnClickListener bannerClickListener;
    private View.OnClickListener itemClickListener;
    private LinearLayout.LayoutParams itemLayoutParams;
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;

    public HomePosterAdapter(Context context, List<HomePosterAndMaterial> posters, View.OnClickListener bannerClickListener, View.OnClickListener itemClickListener) {
        this.context = context;
        this.items = posters;
        this.bannerClickListener = bannerClickListener;
        this.itemClickListener = itemClickListener;

        // Screen width minus the title margin on both sides.
        int width = VideoEditorApplication.getScreenWidth(context, true) - (int) context.getResources().getDimensionPixelSize(R.dimen.vsc_content_title_margin) * 2;
        // Keeps the 954:400 card ratio with integer math, e.g. a width of 1000 gives 400000 / 954
        // = 419 px high.
        int height = width * 400 / 954;
        itemLayoutParams = new LinearLayout.LayoutParams(width, height);
        itemLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        imageOptions = ImageOptionsUtil.getDisplayImageOptions(R.drawable.home_bg_materials, true, true, true);
    }

    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return getMaterialAt(i);
    }

    /**
     * Unlike getCount, this does not check for a null list, so it is only valid while items is
     * set.
     */
    public HomePosterAndMaterial getMaterialAt(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // convertView is never reused; each call inflates a fresh layout, which lets banner and
        // poster rows share the list without separate view types.
        HomePosterAndMaterial item = items.get(i);
        // An id of -1 marks the banner row.
        if (item.getId() == -1) {// banner
            {
                view = LayoutInflater.from(context).inflate(R.layout.adapter_home_item_1, null);

                // settings button
                Button settings = (Button) view.findViewById(R.id.btn_setting);
                settings.setOnClickListener(bannerClickListener);

                // video edit
                CardView videoEdit = (CardView) view.findViewById(R.id.cv_video_edit);
                videoEdit.setOnClickListener(bannerClickListener);

                // video capture
                CardView superCapture = (CardView) view.findViewById(R.id.cv_super_camera);
                superCapture.setOnClickListener(bannerClickListener);

                // my studio
                LinearLayout myStudio = (LinearLayout) view.findViewById(R.id.ll_my_studio);
                myStudio.setOnClickListener(bannerClickListener);

                // trim
                LinearLayout trim = (LinearLayout) view.findViewById(R.id.ll_trim);
                trim.setOnClickListener(bannerClickListener);

                // gift
                LinearLayout gift = (LinearLayout) view.findViewById(R.id.ll_gift);
                gift.setOnClickListener(bannerClickListener);

                // see all materials
                TextView see_all = (TextView) view.findViewById(R.id.tv_see_all);
                see_all.setOnClickListener(bannerClickListener);

                // ad
                RelativeLayout rl_top_material = (RelativeLayout) view.findViewById(R.id.rl_top_material);
                ImageView im_homead_icon_ad = (ImageView) view.findViewById(R.id.im_homead_icon_ad);
                // The ad icon follows the app setting each time the banner is built.
                if (AppSettings.isAdIconEnabled(VideoEditorApplication.getInstance())) {
                    im_homead_icon_ad.setVisibility(View.VISIBLE);
                } else {
                    im_homead_icon_ad.setVisibility(View.GONE);
                }

                rl_top_material.setVisibility(View.VISIBLE);
            }

        } else {    // poster

            // The holder is recreated with its view on every call and is only tagged for later
            // lookups.
            HomePosterViewHolder holder = new HomePosterViewHolder();

            view = LayoutInflater.from(context).inflate(R.layout.adapter_home_item_2, null);
            holder.card = (CardView) view.findViewById(R.id.rl_material);
            holder.image = (ImageView) view.findViewById(R.id.iv_material_icon);
            holder.card.setLayoutParams(itemLayoutParams);
            view.setTag(holder);

            // Tagging the card with its item lets itemClickListener read the tapped poster from
            // the view it receives.
            holder.card.setTag(item);
            holder.card.setOnClickListener(itemClickListener);
            VideoEditorApplication.getInstance().displayImage(item.getPic_url(), holder.image, imageOptions);
        }

        return view;
    }

    /**
     * Replaces the list reference and rebuilds every row.
     */
    public void setMaterials(List<HomePosterAndMaterial> posters) {
        this.items = posters;
        notifyDataSetChanged();
    }

    class HomePosterViewHolder {
        CardView card;
        ImageView image;
    }
}
