// Local stand-in for the Material RangeBar library (com.appyvet.rangebar.RangeBar):
// a bar of ticks with two draggable pins that choose a range of tick values.
package com.appyvet.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Ticks run from tickStart to tickEnd in steps of tickInterval (defaults 0, 200, 10; the layout
 * may set them as attributes named tickStart, tickEnd, tickInterval). Both pins start at the ends.
 */
public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }

    private float tickStart = 0, tickEnd = 200, tickInterval = 10;
    private int leftIndex, rightIndex;
    private int dragging = -1;
    private OnRangeBarChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = context.getResources().getDisplayMetrics().density;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            // Only its own three are read: the platform parser throws when asked for a float that is none (id, sizes).
            String name = attrs.getAttributeName(i);
            if (!"tickStart".equals(name) && !"tickEnd".equals(name) && !"tickInterval".equals(name)) continue;
            float v;
            try {
                v = Float.parseFloat(attrs.getAttributeValue(i));
            } catch (RuntimeException e) {
                continue;
            }
            if ("tickStart".equals(name)) tickStart = v;
            else if ("tickEnd".equals(name)) tickEnd = v;
            else if ("tickInterval".equals(name)) tickInterval = v;
        }
        rightIndex = getTickCount() - 1;
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    public int getTickCount() {
        return tickInterval <= 0 || tickEnd <= tickStart ? 1 : (int) Math.floor((tickEnd - tickStart) / tickInterval + 1e-6) + 1;
    }

    public String getLeftPinValue() {
        return valueAt(leftIndex);
    }

    public String getRightPinValue() {
        return valueAt(rightIndex);
    }

    private String valueAt(int index) {
        float v = tickStart + index * tickInterval;
        if (v == Math.rint(v)) return String.valueOf((long) v);
        return String.valueOf(v);
    }

    /** Moves both pins (indices are clamped and ordered) and reports the change. */
    public void setRangePinsByIndices(int left, int right) {
        // Out-of-range indices are clamped here, and a right index below the left one is raised to
        // it; the Material RangeBar library instead throws IllegalArgumentException when a pin
        // index is outside the ticks.
        int max = getTickCount() - 1;
        left = Math.max(0, Math.min(max, left));
        right = Math.max(left, Math.min(max, right));
        if (left == leftIndex && right == rightIndex) {
            invalidate();
            return;
        }
        leftIndex = left;
        rightIndex = right;
        invalidate();
        if (listener != null) listener.onRangeChangeListener(this, leftIndex, rightIndex, getLeftPinValue(), getRightPinValue());
    }

    public void setRangePinsByValue(float left, float right) {
        setRangePinsByIndices(Math.round((left - tickStart) / tickInterval), Math.round((right - tickStart) / tickInterval));
    }

    private float barLeft() {
        return getPaddingLeft() + 16 * dp;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - 16 * dp;
    }

    private float xOf(int index) {
        int n = getTickCount() - 1;
        return n == 0 ? barLeft() : barLeft() + (barRight() - barLeft()) * index / n;
    }

    private int indexAt(float x) {
        int n = getTickCount() - 1;
        if (n == 0 || barRight() <= barLeft()) return 0;
        return Math.max(0, Math.min(n, Math.round((x - barLeft()) / (barRight() - barLeft()) * n)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (72 * dp), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() * 0.65f;
        paint.setStrokeWidth(2 * dp);
        paint.setColor(0xffcccccc);
        canvas.drawLine(barLeft(), y, barRight(), y, paint);
        for (int i = 0; i < getTickCount(); i++) canvas.drawCircle(xOf(i), y, 2 * dp, paint);
        paint.setColor(0xff004ea2);
        paint.setStrokeWidth(4 * dp);
        canvas.drawLine(xOf(leftIndex), y, xOf(rightIndex), y, paint);
        paint.setTextSize(12 * dp);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < 2; i++) {
            int index = i == 0 ? leftIndex : rightIndex;
            canvas.drawCircle(xOf(index), y, (dragging == i ? 10 : 8) * dp, paint);
            canvas.drawText(valueAt(index), xOf(index), y - 16 * dp, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float dl = Math.abs(x - xOf(leftIndex)), dr = Math.abs(x - xOf(rightIndex));
                dragging = dl < dr || (dl == dr && x < xOf(leftIndex)) ? 0 : 1;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the pin jumps to the touched tick
            case MotionEvent.ACTION_MOVE:
                if (dragging == 0) setRangePinsByIndices(Math.min(indexAt(x), rightIndex), rightIndex);
                else if (dragging == 1) setRangePinsByIndices(leftIndex, Math.max(indexAt(x), leftIndex));
                return true;
            default:
                dragging = -1;
                invalidate();
                return true;
        }
    }
}
