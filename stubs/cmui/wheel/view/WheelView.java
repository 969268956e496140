// A small stand-in for outside code that no registry serves: a vertical scroll picker over a
// list of strings. Dragging moves the selection one item per item height; the selected item is
// drawn in the middle, highlighted, followed by the unit text.
package cmui.wheel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class WheelView extends View {

    /** Rows shown: the selected one in the middle and two on each side. */
    private static final int VISIBLE_ITEMS = 5;
    private static final int ITEM_HEIGHT_DP = 40;

    private ArrayList<String> datas = new ArrayList<String>();
    private String unitText = "";
    private int currentIndex;
    private final int itemHeight;
    private final Paint itemPaint;
    private final Paint selectedPaint;
    private final Paint linePaint;
    private float downY;
    private int downIndex;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = (int) dp(ITEM_HEIGHT_DP);
        itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        itemPaint.setColor(Color.GRAY);
        itemPaint.setTextSize(sp(16));
        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setColor(Color.BLACK);
        selectedPaint.setTextSize(sp(20));
        selectedPaint.setFakeBoldText(true);
        linePaint = new Paint();
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(dp(1));
    }

    /** The items to pick from; the selection is kept within the new list. */
    public void setDatas(ArrayList<String> datas) {
        this.datas = datas != null ? datas : new ArrayList<String>();
        currentIndex = clamp(currentIndex);
        invalidate();
    }

    /** Text drawn after the selected item (e.g. a unit); "" for none. */
    public void setUnitText(String unitText) {
        this.unitText = unitText != null ? unitText : "";
        invalidate();
    }

    public void setCurrentIndex(int index) {
        currentIndex = clamp(index);
        invalidate();
    }

    /** The index the user scrolled to (or that was set last). */
    public int getCurrentIndex() {
        return currentIndex;
    }

    private int clamp(int index) {
        if (datas.isEmpty()) {
            return 0;
        }
        return Math.max(0, Math.min(datas.size() - 1, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) dp(200), widthMeasureSpec);
        int height = resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downIndex = currentIndex;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // dragging up brings later items to the middle: one item per full item height
                int steps = (int) ((downY - event.getY()) / itemHeight);
                int index = clamp(downIndex + steps);
                if (index != currentIndex) {
                    currentIndex = index;
                    invalidate();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // lines above and below the selected row
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        int half = VISIBLE_ITEMS / 2;
        for (int offset = -half; offset <= half; offset++) {
            int i = currentIndex + offset;
            if (i < 0 || i >= datas.size()) {
                continue;
            }
            String text = datas.get(i) != null ? datas.get(i) : "";
            Paint paint = offset == 0 ? selectedPaint : itemPaint;
            float rowCenter = centerY + offset * itemHeight;
            float baseline = rowCenter - (paint.ascent() + paint.descent()) / 2;
            float textWidth = paint.measureText(text);
            canvas.drawText(text, centerX - textWidth / 2, baseline, paint);
            if (offset == 0 && unitText.length() > 0) {
                canvas.drawText(unitText, centerX + textWidth / 2 + dp(4), baseline, itemPaint);
            }
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
