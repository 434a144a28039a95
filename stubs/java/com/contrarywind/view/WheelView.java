// Stand-in, built with the app: the scrolling wheel of the date/time/city pickers
// (framework.picker.PickerViewBase and its subclasses). No registry serves this library, so this
// class has only the members the app calls.
package com.contrarywind.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

import app.divination.StyleableIds;

/**
 * Vertical wheel of items with the current item in the middle row. Counts and texts are asked from
 * the adapter on every draw, so invalidate() shows changed data; a current item beyond a shrunken
 * count moves to the last item. Dragging moves the items and snaps to a row when released, and a
 * tap selects the tapped row; both report the item to the listener. setCurrentItem reports nothing.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 7;

    private WheelAdapter adapter;
    private OnItemSelectedListener listener;
    private boolean cyclic;
    private int currentItem;
    /** How far the items are dragged down from their rest position, in pixels. */
    private float scrollOffset;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private final int textColorOut;
    private final int textColorCenter;
    private final float lineSpacingMultiplier;
    private final int touchSlop;

    private float downY;
    private float lastY;
    private boolean dragged;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.pickerview);
        textPaint.setTextSize(a.getDimension(StyleableIds.pickerview_wheelview_textSize, 18 * scaledDensity));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textColorOut = a.getColor(StyleableIds.pickerview_wheelview_textColorOut, 0xFFA8A8A8);
        textColorCenter = a.getColor(StyleableIds.pickerview_wheelview_textColorCenter, 0xFF2A2A2A);
        dividerPaint.setColor(a.getColor(StyleableIds.pickerview_wheelview_dividerColor, 0xFFD5D5D5));
        lineSpacingMultiplier = a.getFloat(StyleableIds.pickerview_wheelview_lineSpacingMultiplier, 2.0f);
        a.recycle();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setCurrentItem(int index) {
        currentItem = index;
        scrollOffset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        int count = getItemCount();
        if (count > 0 && currentItem >= count) {
            currentItem = count - 1;
        }
        return currentItem;
    }

    private int getItemCount() {
        return adapter == null ? 0 : adapter.getItemsCount(this);
    }

    private float getItemHeight() {
        return Math.max(1f, textPaint.getTextSize() * lineSpacingMultiplier);
    }

    /**
     * Index after moving by rows from the current item: wrapped when cyclic, else kept in range.
     */
    private int moveBy(int rows, int count) {
        int index = getCurrentItem() + rows;
        if (cyclic) {
            return ((index % count) + count) % count;
        }
        return Math.max(0, Math.min(count - 1, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(getItemHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemCount();
        int current = getCurrentItem();
        float itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, dividerPaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, dividerPaint);
        if (count == 0) {
            return;
        }

        float x = getWidth() / 2f;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2;
        int half = (int) (centerY / itemHeight) + 1;
        for (int row = -half; row <= half; row++) {
            int index = current + row;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + row * itemHeight + scrollOffset;
            textPaint.setColor(Math.abs(y - centerY) < itemHeight / 2 ? textColorCenter : textColorOut);
            canvas.drawText(String.valueOf(adapter.getItem(this, index)), x, y + baselineShift, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = getItemCount();
        if (count == 0) {
            return super.onTouchEvent(event);
        }
        float itemHeight = getItemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                dragged = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;

            case MotionEvent.ACTION_MOVE: {
                float y = event.getY();
                if (!dragged && Math.abs(y - downY) < touchSlop) {
                    return true;
                }
                dragged = true;
                scrollOffset += y - lastY;
                lastY = y;
                // Every half row dragged past the middle moves the current item by one.
                while (scrollOffset > itemHeight / 2 && (cyclic || getCurrentItem() > 0)) {
                    currentItem = moveBy(-1, count);
                    scrollOffset -= itemHeight;
                }
                while (scrollOffset < -itemHeight / 2 && (cyclic || getCurrentItem() < count - 1)) {
                    currentItem = moveBy(1, count);
                    scrollOffset += itemHeight;
                }
                if (!cyclic && ((currentItem == 0 && scrollOffset > 0)
                        || (currentItem == count - 1 && scrollOffset < 0))) {
                    scrollOffset = 0;
                }
                invalidate();
                return true;
            }

            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    currentItem = moveBy(Math.round((event.getY() - getHeight() / 2f) / itemHeight), count);
                }
                scrollOffset = 0;
                invalidate();
                if (listener != null) {
                    listener.onItemSelected(this, getCurrentItem());
                }
                return true;

            case MotionEvent.ACTION_CANCEL:
                scrollOffset = 0;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
