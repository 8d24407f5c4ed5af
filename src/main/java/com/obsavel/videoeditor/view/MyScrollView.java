/*
 * Extends ScrollView to report its vertical scroll offset to a single listener. onScrollChanged
 * forwards each change directly. A handler can also poll getScrollY every 5 ms, reporting each
 * time, until two checks see the same value.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
        public MyScrollView(Context context) {
                this(context, null);
        }

        public MyScrollView(Context context, AttributeSet attrs) {
                this(context, attrs, 0);
        }

        public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
                super(context, attrs, defStyle);
        }

        private int lastScrollY;
        /**
         * The no-argument Handler binds to the looper of the thread that constructs the view.
         * lastScrollY carries the previous reading between polls. The message is re-sent only
         * while the offset keeps changing, and the listener still gets one final call with the
         * settled value.
         */
        private Handler scrollHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                        int scrollY = getScrollY();
                        if(lastScrollY != scrollY) {
                                lastScrollY = scrollY;
                                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 5);
                        }
                        if(listener != null) {
                                listener.onScroll(scrollY);
                        }
                }
        };
        public interface OnScrollListener {
                /**
                 * 回调方法， 返回MyScrollView滑动的Y方向距离
                 * @param scrollY MyScrollView现阶段滑动的Y方向距离
                 */
                public void onScroll(int scrollY);
        }
        private OnScrollListener listener;

        public void setOnScrollListener(OnScrollListener listener) {
                this.listener = listener;
        }
        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                // Passes the new top offset t, the same value getScrollY would now return.
                if(listener != null) {
                        listener.onScroll(t);
                }
        }
}
