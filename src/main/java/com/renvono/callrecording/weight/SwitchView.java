package com.renvono.callrecording.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关: a tap flips the state and then tells the listener; setState changes it silently.
 */
public class SwitchView extends View {
    private boolean state = false;
    private OnStateChangedListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF track = new RectF();

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public interface OnStateChangedListener {
        void toggleToOn();

        void toggleToOff();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    public void setState(boolean state) {
        this.state = state;
        invalidate();
    }

    @Override
    public boolean performClick() {
        setState(!state);
        if (listener != null) {
            if (state) {
                listener.toggleToOn();
            } else {
                listener.toggleToOff();
            }
        }
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // on: a green track with the knob on the right; off: a grey track with it on the left
        float radius = getHeight() / 2f;
        paint.setColor(state ? Color.rgb(76, 175, 80) : Color.rgb(189, 189, 189));
        track.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(state ? getWidth() - radius : radius, radius, radius - 3, paint);
    }
}
