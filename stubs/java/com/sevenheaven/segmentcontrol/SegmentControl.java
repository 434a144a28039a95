// Stand-in, built with the app: the segmented switch of the date picker (solar/lunar,
// framework.picker.DatePickerView). No registry serves this library, so this class has only the
// members the app calls.
package com.sevenheaven.segmentcontrol;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.divination.StyleableIds;

/**
 * Row of segments, texts given as "a|b|...". A tap on another segment selects it and then calls
 * performClick, so the click listener reads the new getSelectedIndex().
 * Colours: the border, separators and selected fill use selectedColor, the other fills normalColor;
 * texts take the opposite colour.
 */
public class SegmentControl extends View {
    private final String[] texts;
    private int selectedIndex;
    private final float cornerRadius;
    private final int normalColor;
    private final int selectedColor;
    private final int boundWidth;
    private final int separatorWidth;
    private final int horizonGap;
    private final int verticalGap;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Path clip = new Path();

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.SegmentControl);
        paint.setTextSize(a.getDimension(StyleableIds.SegmentControl_android_textSize, 14 * scaledDensity));
        paint.setTextAlign(Paint.Align.CENTER);
        cornerRadius = a.getDimension(StyleableIds.SegmentControl_cornerRadius, 4 * density);
        normalColor = a.getColor(StyleableIds.SegmentControl_normalColor, Color.WHITE);
        selectedColor = a.getColor(StyleableIds.SegmentControl_selectedColor, 0xFF3F8FD2);
        String allTexts = a.getString(StyleableIds.SegmentControl_texts);
        texts = allTexts == null ? new String[0] : allTexts.split("\\|");
        boundWidth = a.getDimensionPixelSize(StyleableIds.SegmentControl_boundWidth, Math.round(density));
        separatorWidth = a.getDimensionPixelSize(StyleableIds.SegmentControl_separatorWidth, boundWidth);
        int gaps = a.getDimensionPixelSize(StyleableIds.SegmentControl_gaps, Math.round(8 * density));
        horizonGap = a.getDimensionPixelSize(StyleableIds.SegmentControl_horizonGap, gaps);
        verticalGap = a.getDimensionPixelSize(StyleableIds.SegmentControl_verticalGap, gaps);
        a.recycle();
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        invalidate();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (String text : texts) {
            textWidth = Math.max(textWidth, paint.measureText(text));
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        int segmentWidth = (int) Math.ceil(textWidth) + 2 * horizonGap;
        int segmentHeight = (int) Math.ceil(fm.descent - fm.ascent) + 2 * verticalGap;
        int n = Math.max(1, texts.length);
        int width = segmentWidth * n + 2 * boundWidth;
        int height = segmentHeight + 2 * boundWidth;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    /**
     * Sets rect to segment i inside the border.
     */
    private void segmentRect(int i) {
        float left = getPaddingLeft() + boundWidth;
        float top = getPaddingTop() + boundWidth;
        float width = getWidth() - getPaddingRight() - boundWidth - left;
        float height = getHeight() - getPaddingBottom() - boundWidth - top;
        float w = width / texts.length;
        rect.set(left + i * w, top, left + (i + 1) * w, top + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = texts.length;
        if (n == 0) {
            return;
        }
        float half = boundWidth / 2f;
        RectF outline = new RectF(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);

        canvas.save();
        clip.reset();
        clip.addRoundRect(outline, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(clip);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < n; i++) {
            boolean selected = i == selectedIndex;
            segmentRect(i);
            paint.setColor(selected ? selectedColor : normalColor);
            canvas.drawRect(rect, paint);
        }
        canvas.restore();

        paint.setColor(selectedColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(separatorWidth);
        for (int i = 1; i < n; i++) {
            segmentRect(i);
            canvas.drawLine(rect.left, rect.top, rect.left, rect.bottom, paint);
        }
        paint.setStrokeWidth(boundWidth);
        canvas.drawRoundRect(outline, cornerRadius, cornerRadius, paint);

        paint.setStyle(Paint.Style.FILL);
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < n; i++) {
            boolean selected = i == selectedIndex;
            segmentRect(i);
            paint.setColor(selected ? normalColor : selectedColor);
            canvas.drawText(texts[i], rect.centerX(), rect.centerY() - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return texts.length > 0;

            case MotionEvent.ACTION_UP:
                for (int i = 0; i < texts.length; i++) {
                    segmentRect(i);
                    if (rect.contains(event.getX(), event.getY())) {
                        if (i != selectedIndex) {
                            selectedIndex = i;
                            invalidate();
                            performClick();
                        }
                        break;
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
