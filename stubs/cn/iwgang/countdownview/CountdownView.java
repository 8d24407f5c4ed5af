// Stand-in for iwgang's CountdownView (not served by any registry): a small view that counts down and shows HH:MM:SS.
package cn.iwgang.countdownview;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

public class CountdownView extends TextView {

    private long endTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long remain = Math.max(0, endTime - SystemClock.elapsedRealtime());
            show(remain);
            if (remain > 0) {
                postDelayed(this, Math.min(1000, remain));
            }
        }
    };

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Counts down from the given number of milliseconds to zero. */
    public void start(long millisecond) {
        removeCallbacks(tick);
        endTime = SystemClock.elapsedRealtime() + millisecond;
        tick.run();
    }

    public void stop() {
        removeCallbacks(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    private void show(long millisecond) {
        long seconds = (millisecond + 999) / 1000;
        setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }
}
