/*
 * Shows MediaClipTrim clips as a sortable grid of fixed-size square cells, each with a thumbnail,
 * a zero-based index, the trimmed duration and a delete button. Cell sizes are computed once in
 * the constructor from the screen width and dimension resources. getView builds each cell once per
 * position and keeps it in viewCache until the next notifyDataSetChanged. moveClip and removeClip
 * edit the clips list in place, then report through ClipListener and call notifyDataSetChanged,
 * which empties the cache so every cell is rebuilt. After a move, the cell rebuilt at the target
 * position is made invisible unless setSkipAnimation(true) was called.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.loader.ThumbnailLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClipTrim;

public class ClipSortAdapter extends BaseAdapter {

	/**
	 * Holds the caller's list by reference, so moveClip and removeClip change that same list.
	 */
	public List<MediaClipTrim> clips;

	private DisplayMetrics displayMetrics;
	private ThumbnailLoader imageLoader;
	private Context context;
	private ClipListener listener;
	private FrameLayout.LayoutParams fullLayoutParams;
    private RelativeLayout.LayoutParams thumbLayoutParams;
    private RelativeLayout.LayoutParams durationLayoutParams;

	private int clickedPosition = -1;
    private boolean skipAnimation = false;
    private int targetPosition;
    /**
     * Maps each position to its built cell. convertView is ignored, so this map is the only reuse
     * of views, and it must be emptied whenever the data changes or stale cells would be shown.
     */
    private Map<Integer, View> viewCache = new HashMap<Integer, View>();
    /**
     * Set by moveClip and cleared by getView once it has hidden the cell at targetPosition.
     */
    public boolean pendingMove = false;
    public int selectedPosition = -1;
    private boolean showDeleteButton = true;
    private int currentPosition = -1;
    private boolean selectionEnabled;
    private int markerBackgroundRes = -1;
    private View.OnClickListener itemClickListener;

	@Override
	public void notifyDataSetChanged() {
		// Clearing first means the refresh that follows rebuilds every cell from the current clips
		// instead of returning cached views.
		if (viewCache != null) {
			viewCache.clear();
		}
		super.notifyDataSetChanged();
	}

	public ClipSortAdapter(Context context) {
		this.context = context;
		this.displayMetrics = context.getResources().getDisplayMetrics();
		this.imageLoader = new ThumbnailLoader(context);
        int space = (int) context.getResources().getDimensionPixelOffset(R.dimen.sort_gridview_spacing);
        int margin=(int) context.getResources().getDimensionPixelOffset(R.dimen.clip_item_margin);

		// Fits four cells and five gaps across the width; with widthPixels 1080 and spacing 20
		// this gives (1080 - 100) / 4 = 245 px per side.
		int clipLength = (displayMetrics.widthPixels - 5 * space) / 4;
		this.fullLayoutParams = new FrameLayout.LayoutParams(clipLength, clipLength);
		// The thumbnail and selection marker are inset by margin on each side, so with clipLength
		// 245 and margin 5 they are 235 px square; the duration bar shares that width.
		thumbLayoutParams = new RelativeLayout.LayoutParams(clipLength - margin * 2, clipLength - margin * 2);
		thumbLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.durationLayoutParams =
				new RelativeLayout.LayoutParams(clipLength - margin * 2,
						context.getResources().getDimensionPixelOffset(R.dimen.clip_item_duration_height));
		this.durationLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		this.durationLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.durationLayoutParams.bottomMargin = margin;

		if(viewCache == null) {
			viewCache = new HashMap<Integer, View>();
		}
	}

	public interface ClipListener {
		public void onClipMoved(ClipSortAdapter sender, int from, int to);
		public void onClipSelected(int id);
	}

	public void setListener(ClipListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return clips == null ? 0 : clips.size();
	}
	
	@Override
	public Object getItem(int i) {
		return getClip(i);
	}
	
	public MediaClipTrim getClip(int i) {
		return clips == null || i < 0 || clips.size() <=0 || clips.size() <= i ? null : clips.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		ClipViewHolder holder;

		final View fview;

		// A cached cell is returned as it is, without rebinding, so its text, selection and
		// visibility only change after notifyDataSetChanged clears the cache.
		if (viewCache.containsKey(i)) {
			fview = viewCache.get(i);
		} else {
			holder  = new ClipViewHolder();
			fview = LayoutInflater.from(context).inflate(R.layout.sort_clip_item, null);
			holder.layout = (RelativeLayout) fview.findViewById(R.id.rl_subscribe);
			holder.clipImage = (ImageView) fview.findViewById(R.id.clip_src);
			holder.selectMarker = (ImageView) fview.findViewById(R.id.clip_select_marker);
			holder.indexText = (TextView) fview.findViewById(R.id.clip_index);
			holder.deleteButton = (ImageView) fview.findViewById(R.id.clip_del);
			holder.durationText = (TextView) fview.findViewById(R.id.clip_durations);
			holder.videoLayout = (RelativeLayout) fview.findViewById(R.id.clip_ln_video);
			holder.captureIcon = (ImageView) fview.findViewById(R.id.clip_icon_capture);

			holder.layout.setLayoutParams(fullLayoutParams);
			holder.clipImage.setLayoutParams(thumbLayoutParams);
			holder.selectMarker.setLayoutParams(thumbLayoutParams);
			holder.videoLayout.setLayoutParams(durationLayoutParams);

			if (markerBackgroundRes != -1) {
				holder.selectMarker.setBackgroundResource(markerBackgroundRes);
			}

			if (showDeleteButton) {
				holder.deleteButton.setVisibility(View.VISIBLE);
			} else {
				holder.deleteButton.setVisibility(View.GONE);
			}

			// The marker is selected only when selection is enabled and this position equals
			// currentPosition.
			if (selectionEnabled && currentPosition == i) {
				holder.selectMarker.setSelected(true);
			} else {
				holder.selectMarker.setSelected(false);
            }

			// A position with no clip gets a fresh unbound cell that is never cached, so it is
			// rebuilt on every call.
			final MediaClipTrim  item   =   getClip(i);
			if (item != null) {
				try {
					holder.captureIcon.setVisibility(View.GONE);
					// Uses the trimmed span when the trim end lies after its start, e.g. startTime
					// 1000 and endTime 4500 show 3500; otherwise the full duration is shown.
					if (item.endTime > item.startTime) {
						holder.durationText.setText(SystemUtility.getTimeMinSecMsFormtRound(item.endTime - item.startTime));
					} else {
						holder.durationText.setText(SystemUtility.getTimeMinSecMsFormtRound(item.duration));
					}
				} catch (NumberFormatException ex) {
					holder.durationText.setText("00:00");
					ex.printStackTrace();
				}


                if (item.bitmap != null) {
                    holder.clipImage.setImageBitmap(item.bitmap);
                }

				// Shows the zero-based position, so the first clip is labelled 0.
				holder.indexText.setText(""+i);
				// The position tag is how deleteClickListener learns which clip was tapped.
				holder.deleteButton.setTag(Integer.valueOf(i));
				holder.deleteButton.setOnClickListener(deleteClickListener);

				// hide the clip just moved to the target position
				if (pendingMove && i == this.targetPosition && !this.skipAnimation) {
					// Resetting pendingMove here means only the first cell built at the target
					// after a move is hidden; later rebuilds show it again.
					fview.setVisibility(View.INVISIBLE);
					pendingMove = false;
				}

				// position cache
				viewCache.put(i, fview);
			}
		}
		return fview;
	}

	private View.OnClickListener deleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Taps at position 0 are ignored. Other positions go to itemClickListener when one is
			// set, otherwise to ClipListener.onClipSelected.
			int pos = (Integer) view.getTag();
			if (pos != 0) {
				if (itemClickListener != null) {
					clickedPosition = pos;
					itemClickListener.onClick(view);
				} else {
					if (listener != null) {
						listener.onClipSelected(pos);
					}
				}
			}
		}
	};

    public void triggerClick(int pos) {
        // Acts only for position 0 and only when a ClipListener is set; itemClickListener then
        // receives a null view, so it must not rely on its argument.
        if (pos == 0 && listener != null) {
            if (itemClickListener != null) {
                clickedPosition = pos;
                itemClickListener.onClick(null);
            } else {
                if (listener != null) {
                    listener.onClipSelected(pos);
                }
            }
        }
    }

	public void moveClip(int start, int end) {
		// Records the destination so the next getView can hide the moved cell.
		this.targetPosition = end;
		MediaClipTrim movedClip = getClip(start);

		// Moving backwards, e.g. start 3 to end 1: the clip is inserted at 1, the original shifts
		// to 4, and remove(start + 1) drops it. When start equals end, the insert and the remove
		// cancel out.
		if (end != -1 && start >= end) {
			this.clips.add(end, movedClip);
			if (start > -1 && start < this.clips.size()) {
				this.clips.remove(start + 1);
			}
		} else {
			// Moving forwards, e.g. start 1 to end 3: inserting at 4 leaves the original at 1, and
			// removing it shifts the copy down to 3.
			clips.add(end + 1, movedClip);
			if (start > -1 && start < this.clips.size()) {
				this.clips.remove(start);
			}
		}
		this.pendingMove = true;

		// The listener is told before the refresh, so it sees the list already reordered while the
		// old cells are still cached.
		if (listener != null) {
			listener.onClipMoved(this, start, end);
		}
		notifyDataSetChanged();
	}

	public void removeClip(int position) {
		// Positions at or past the end are ignored, but the refresh still runs.
		if (this.clips != null && position < this.clips.size()) {
			this.clips.remove(position);
		}
		notifyDataSetChanged();
	}

	/**
	 * set source list
	 */
	public void setClips(List<MediaClipTrim> list) {
		this.clips = list;
		notifyDataSetChanged();
	}

	public void setSkipAnimation(boolean skipAnimation) {
		this.skipAnimation = skipAnimation;
	}

	/**
	 * Used only while a cell is being built; it is not stored as the view's tag, because cells are
	 * found through viewCache instead.
	 */
	private class ClipViewHolder {
		RelativeLayout layout;
		ImageView clipImage;
		ImageView selectMarker;
		TextView indexText;
		ImageView deleteButton;
		TextView durationText;
		RelativeLayout videoLayout;
        ImageView captureIcon;
	}
}
