package com.obsavel.videoeditor.activity;

import android.support.v4.app.Fragment;

/**
 *
 * @ClassName: BaseFragment
 * @Description: fragment基类
 */
public abstract class BaseFragment extends Fragment {

    /** The host asks its fragment first when back is pressed; true when the fragment used it. */
    public boolean onBackPressed() {
        return false;
    }
}
