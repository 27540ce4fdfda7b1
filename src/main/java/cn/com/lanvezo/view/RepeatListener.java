package cn.com.lanvezo.view;

import android.view.View;

/**
 * Called repeatedly while a view is held down.
 */
public interface RepeatListener {
    /***
     *
     * @param duration the duration the button has been down
     */
    void onRepeat(View view, long duration, int repeatCount);
}
