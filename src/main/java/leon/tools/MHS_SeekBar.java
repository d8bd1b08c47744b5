/*
 * A horizontal slider: a plain track with a thumb at the progress, 0..max. A touch or drag sets the
 * progress from the touch position; like Android's SeekBar, the listener hears of every change,
 * with fromUser true for a touch and false for setProgress.
 */
package leon.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MHS_SeekBar extends View {
    public interface OnMSBSeekBarChangeListener {
        void onProgressChanged(MHS_SeekBar seekBar, int progress, boolean fromUser);
    }

    /**
     * One anti-aliased paint is reused for the track, the filled part and the thumb; onDraw
     * changes its colour and width before each shape.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnMSBSeekBarChangeListener listener;
    private int max = 100;
    private int progress = 0;

    public MHS_SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    public void setOnSeekBarChangeListener(OnMSBSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Clamps to 0..max, so with max 100 a value of 130 becomes 100 and -5 becomes 0. An unchanged
     * value returns early, so the listener never hears a repeat and no redraw is queued.
     */
    private void setProgress(int value, boolean fromUser) {
        value = Math.max(0, Math.min(max, value));
        if (value == progress) {
            return;
        }
        progress = value;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE
                || action == MotionEvent.ACTION_UP) {
            // The x position scales to the range: with width 400 and max 100, x 100 gives 100 ×
            // 100 / 400 = 25. A touch beyond either edge is clamped in setProgress.
            setProgress(Math.round(event.getX() * max / getWidth()), true);
            // Consuming ACTION_DOWN is needed for Android to deliver the following MOVE and UP
            // events to this view.
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        // When max is 0 the thumb stays at the left edge, which avoids dividing by zero.
        float thumbX = max > 0 ? getWidth() * progress / (float) max : 0;
        // Sizes follow the height: at 40 px, centerY is 20, the line is 5 px wide and the thumb's
        // radius is 10.
        paint.setStrokeWidth(centerY / 4);
        paint.setColor(Color.GRAY);
        canvas.drawLine(0, centerY, getWidth(), centerY, paint);
        // The orange part is drawn over the gray track from the left edge up to the thumb, so it
        // shows how far the progress has gone.
        paint.setColor(Color.rgb(0xEF, 0x6C, 0x00));
        canvas.drawLine(0, centerY, thumbX, centerY, paint);
        canvas.drawCircle(thumbX, centerY, centerY / 2, paint);
    }
}
