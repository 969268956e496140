/*
 * A TextView made clickable in every constructor. After normal click handling, it also passes
 * itself to an optional WaveClickListener.
 */
package com.bellatro.szxystudent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 可点击、可带文字的按钮控件；点击时把自身交给WaveClickListener，监听方可用getId()区分按钮。
 */
public class WaveView extends TextView {

    public interface WaveClickListener {
        void onClick(View view);
    }

    private WaveClickListener waveClickListener;

    public WaveView(Context context) {
        super(context);
        init();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A TextView is not clickable by default, and without this, touches would not lead to
        // performClick.
        setClickable(true);
    }

    public void setWaveClickListener(WaveClickListener listener) {
        this.waveClickListener = listener;
    }

    @Override
    public boolean performClick() {
        // super runs any OnClickListener first. A set WaveClickListener then reports the click as
        // handled even when no OnClickListener exists.
        boolean handled = super.performClick();
        if (waveClickListener != null) {
            waveClickListener.onClick(this);
            handled = true;
        }
        return handled;
    }
}
