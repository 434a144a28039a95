/*
 * A title bar that shows a DayVo's Gregorian, lunar and ganzhi dates in its first two child
 * TextViews and draws a small downward triangle at its right edge. The triangle's path is rebuilt
 * on every size change and filled in onDraw. A touch tints the text and triangle grey until it is
 * released or cancelled, and a release calls performClick.
 */
package wnl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import calendar.lunar.ChineseStrings;
import calendar.lunar.model.DayVo;
import app.util.ScreenUtils;

public class WnlTitleView extends LinearLayout
{
	private Paint paint;
	private Path path;
	private float arrowSize;
	
	public WnlTitleView(Context context)
	{
		super(context);
		initPaint();
	}
	
	public WnlTitleView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initPaint();
	}
	
	public WnlTitleView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initPaint();
	}
	
	private void initPaint()
	{
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	paint.setStrokeWidth(1);
    	paint.setStyle(Paint.Style.FILL); //实心
    	paint.setColor(0xFFFFFFFF);
        
        // 12dp in pixels, used as the triangle's width; its height is half of this.
        arrowSize = ScreenUtils.dpToPixelsF(getContext(), 12f);
	}
	
	private void applyColor(int color)
    {
    	// Every child is cast to TextView, so the layout must hold only TextViews.
    	for(int i=0; i < getChildCount(); i++)
    	{
    		TextView textView = (TextView)getChildAt(i);
    		textView.setTextColor(color);
    	}
    	
    	paint.setColor(color);
    	// invalidate redraws the triangle in the new paint color.
    	invalidate();
    }
	
	public void showDate(DayVo dayVo)
	{
		TextView dateView = (TextView)getChildAt(0);

		String yearText;
		// Years of 0 and below are shown as BC years shifted by one: year 0 gives 公元前1 and year -1
		// gives 公元前2.
		if(dayVo.year > 0)
    	{
    		yearText = Integer.toString(dayVo.year);
    	}
    	else
    	{
    		yearText = "公元前"+(-dayVo.year+1);
    	}

    	String text = yearText + "年" + dayVo.month + "月" + dayVo.day + "日\n";
    	text += dayVo.lunarYear;
    	
    	// DayVo's lunar month and day count from 1, hence the -1 when indexing the name tables. A
    	// 29-day month is marked 小 and any other length 大. leapPrefix goes before the month name.
    	text += "年" + dayVo.leapPrefix + ChineseStrings.monthNames[dayVo.lunarMonth - 1] + "月" + (dayVo.monthLength == 29 ? "小" : "大") + ChineseStrings.dayNames[dayVo.lunarDay - 1];
    	dateView.setText(text);
    	
    	TextView ganzhiDateView = (TextView)getChildAt(1);
    	text = dayVo.yearGanzhi + "年" + dayVo.monthGanzhi + "月" + dayVo.dayGanzhi + "日";
    	ganzhiDateView.setText(text);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// path is created in onSizeChanged, which runs during layout before the view is first
		// drawn.
		canvas.drawPath(path, paint);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		// The same Path is reused across resizes, reset instead of reallocated.
		if(path == null)
			path = new Path();
		else
			path.reset();
		
		// 右侧的下拉三角
		float x0 = w - arrowSize;
    	// The points are (w-a, (h-a)/2), (w, (h-a)/2) and (w-a/2, h/2). For example, with a=24,
    	// w=300 and h=48 they are (276,12), (300,12) and (288,24), a triangle pointing down.
    	float y0 = (h - arrowSize) / 2f;
    	
    	path.moveTo(x0, y0); 
    	x0 += arrowSize;
        path.lineTo(x0, y0); 
        x0 -= arrowSize / 2f;
        y0 += arrowSize / 2;
        path.lineTo(x0, y0);
        path.close();
	}
	
	@SuppressLint("ClickableViewAccessibility")
    @Override 
    public boolean onTouchEvent(MotionEvent event)
    {
    	// DOWN, UP and CANCEL are consumed here so the view receives the whole gesture; other
    	// actions go to LinearLayout.
    	boolean ret = true;
    	final int action = event.getAction();  
        switch (action)
        { 
            case MotionEvent.ACTION_DOWN:
            	applyColor(0xFFD3D3D3);
                break; 
            case MotionEvent.ACTION_UP:
            	applyColor(0xFFffffff);
            	performClick();
                break;
            case MotionEvent.ACTION_CANCEL:
            	applyColor(0xFFffffff);
                break;

            default:
            	ret = super.onTouchEvent(event);
            	break;
        }
        
        return ret;
    }
}
