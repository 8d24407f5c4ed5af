package com.obsavel.videoeditor.activity;

import android.support.v4.app.Fragment;

/**
 *
 * @ClassName: BaseFragment
 * @Description: fragment基类
 */
public abstract class BaseFragment extends Fragment {
}
