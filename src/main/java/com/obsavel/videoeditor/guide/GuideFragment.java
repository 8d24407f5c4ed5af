package com.obsavel.videoeditor.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.videoeditor.videomaker.photos.music.pictures.R;

/**
 * One page of the editing guide (EditGuideActivity, FuncGuideActivity): the page's tip from edit_guide_pages.
 * A tap on the last page closes the guide.
 */
public class GuideFragment extends Fragment {

    private TextView tipText;

    public static GuideFragment newInstance(int position) {
        GuideFragment fragment = new GuideFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    /** The number of guide pages; the same for every ad status. */
    public static int getPageCount(String adStatus) {
        return 4;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final int position = getArguments().getInt("position");
        String[] tips = getResources().getStringArray(R.array.edit_guide_pages);
        tipText = new TextView(getActivity());
        tipText.setGravity(Gravity.CENTER);
        tipText.setTextSize(20);
        tipText.setText(tips[position % tips.length]);
        if (position == tips.length - 1) {
            tipText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
        return tipText;
    }

    /** The page came into view: its tip fades in. */
    public void onPageShown() {
        if (tipText != null) {
            tipText.setAlpha(0f);
            tipText.animate().alpha(1f).setDuration(300);
        }
    }
}
