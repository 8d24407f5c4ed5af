/*
 * Feeds a RecyclerView a row list that is in effect endless: it reports Integer.MAX_VALUE items
 * and wraps each position into the background and text arrays. Rows are inflated from one layout
 * and their views bound by ButterKnife in MyViewHolder, so bindItem only sets a background and a
 * string resource.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.view.RobotoBoldTextView;

/**
 * vip页面自动滚动adapter
 *
 */
public class VipAtuoPollAdapter extends RecyclerView.Adapter<VipAtuoPollAdapter.MyViewHolder> {

    private final int[] backgroundResIds;
    private final int[] textResIds;
    private final Context context;

    /**
     * Both arrays must hold at least one id, since bindItem takes the position modulo their
     * lengths and an empty array would divide by zero.
     */
    public VipAtuoPollAdapter(Context context, int[] backgroundResIds, int[] textResIds) {
        this.backgroundResIds = backgroundResIds;
        this.textResIds = textResIds;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public MyViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.adapter_vip_auto_poll, null);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        // The holder is also stored as the view's tag, so code that holds only the view can reach
        // it.
        view.setTag(myViewHolder);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(MyViewHolder holder, int position) {
        // Each array wraps on its own length; with 3 backgrounds and 2 texts, position 4 shows
        // background 1 with text 0.
        holder.ivAutoPollImage.setBackgroundResource(backgroundResIds[position % backgroundResIds.length]);
        holder.tvAutoPollImage.setText(textResIds[position % textResIds.length]);
    }

    @Override
    public int getItemCount() {
        return Integer.MAX_VALUE;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_auto_poll_image)
        ImageView ivAutoPollImage;
        @BindView(R.id.tv_auto_poll_image)
        RobotoBoldTextView tvAutoPollImage;

        public MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
