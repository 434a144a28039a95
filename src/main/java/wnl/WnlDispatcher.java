/*
 * Keeps a set of calendar views in step with the clock and with the selected date. start schedules
 * a Timer task that posts message 100 to a main-looper handler once a second. The handler's tick
 * redraws the table only when the day changes, the hour view only when the hour changes, and the
 * time view on every tick. dispatch shows a DayVo in the title and hour views: directly the first
 * time, later through message 101. All views are held only through weak references.
 */
package wnl;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Timer;

import calendar.lunar.model.DayVo;

public class WnlDispatcher
{
	/**
	 * Uses the main looper, so tick and updateDate touch the views on the UI thread even though
	 * the Timer fires on its own thread.
	 */
	final Handler handler = new WnlDispatchHandler(this, Looper.getMainLooper());
    private final WeakReference tableRef;
    private final WeakReference titleRef;
    private final WeakReference hourRef;
    private final WeakReference timeRef;
    private Timer timer = new Timer();
    /**
     * -1 never equals a real day or hour, so the first tick updates both the table and the hour
     * view.
     */
    private int lastDay = -1;
    private int lastHour = -1;
    private boolean firstUpdate = true;
    
	public WnlDispatcher(WnlTableView tableView, WnlTitleView titleView, WnlTimeView timeView, Wnl12HourView hourView)
	{
		tableRef = new WeakReference(tableView);
		titleRef = new WeakReference(titleView);
		hourRef = new WeakReference(hourView);
		timeRef = new WeakReference(timeView);
		
		// 设置数据更新接口类
		tableView.setWnlDispatcher(this);
	}
	
	final void updateDate(DayVo dayVo)
    {
		WnlTitleView titleView = (WnlTitleView)titleRef.get();
    	titleView.showDate(dayVo);
    	((Wnl12HourView)hourRef.get()).updateLabels(dayVo);
    }
	
	/**
     * 周期性刷新日历和当前时间
     */
    final void tick()
    {
    	Calendar calendar = Calendar.getInstance();
    	int day = calendar.get(Calendar.DAY_OF_MONTH);
    	int hour = calendar.get(Calendar.HOUR_OF_DAY);
    	int min = calendar.get(Calendar.MINUTE);
    	int sec = calendar.get(Calendar.SECOND);
    	
    	// 跨日时刷新日历
    	if(lastDay != day)
    	{
    		int year = calendar.get(Calendar.YEAR);
        	// Calendar.MONTH counts from 0, so adding 1 gives 1 to 12 for showDate.
        	int month = calendar.get(Calendar.MONTH) + 1;
        	WnlTableView tableView = (WnlTableView)tableRef.get();
        	tableView.showDate(year, month, day);
    		
    		lastDay = day;
    	}
    	
    	// 选择时辰
    	if(lastHour != hour)
    	{
    		Wnl12HourView hourView = (Wnl12HourView)hourRef.get();
    		hourView.selectHour(hour);
    		lastHour = hour;
    	}

    	WnlTimeView timeView = (WnlTimeView)timeRef.get();
    	timeView.setTime(hour, min, sec);
    }
    
    public void start()
    {
    	// Cancels any earlier timer first, so repeated calls leave one timer. A new Timer is
    	// needed because a cancelled one cannot schedule again. The first tick comes after one
    	// second.
    	stop();
    	timer = new Timer();
    	timer.scheduleAtFixedRate(new WnlRefreshTask(this), 1000, 1000);
    }
    
    // 更新万年历
    public void dispatch(DayVo dayVo)
    {
    	// The first DayVo is applied at once on the calling thread; later ones are queued to the
    	// handler.
    	if(firstUpdate)
    	{
    		firstUpdate = false;
    		updateDate(dayVo);
    	}
    	else
    	{
    		handler.obtainMessage(101, dayVo).sendToTarget();
    	}
    }
    
    /**
     * 显示指定日期，isToday为true时使用当前日期和时辰
     */
    public void refresh(boolean isToday, int year, int month, int day, int hour)
    {
    	Calendar calendar = Calendar.getInstance();

    	// When isToday is true, the given date and hour are replaced with now. Minutes and seconds
    	// always come from the current clock, so refresh(false, 2000, 1, 1, 9) shows 9 hours with
    	// the current minute and second.
    	if(isToday)
    	{
	    	year = calendar.get(Calendar.YEAR);
	    	month = calendar.get(Calendar.MONTH) + 1;
	    	day = calendar.get(Calendar.DAY_OF_MONTH);
	        hour = calendar.get(Calendar.HOUR_OF_DAY);
    	}
        
        // 更新日历
        WnlTableView tableView = (WnlTableView)tableRef.get();
    	tableView.showDate(year, month, day, false);
    	// 更新时辰
    	Wnl12HourView hourView = (Wnl12HourView)hourRef.get();
    	hourView.selectHour(hour);
    	
    	WnlTimeView timeView = (WnlTimeView)timeRef.get();
		if(timeView != null)
		{
			int min = calendar.get(Calendar.MINUTE);
			int sec = calendar.get(Calendar.SECOND);
			timeView.setTime(hour, min, sec);
		}
    }
    
    public void stop()
    {
    	try
    	{
	    	// The null check and the reset make repeated stop calls harmless.
	    	if(timer != null)
	    	{
	    		timer.cancel();
	    		timer = null;
	    	}
    	}
    	catch (Exception e)
    	{
    		
    	}
    }
}
