/*
 * Runs WnlDispatcher's view updates on the looper it is given. Message 100 calls tick, and message
 * 101 calls updateDate with the DayVo in msg.obj. An exception from either is caught and shown in
 * an error dialog instead of escaping handleMessage.
 */
package wnl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import calendar.lunar.model.DayVo;
import app.util.DialogUtils;

import app.divination.R;

class WnlDispatchHandler extends Handler
{
    final WnlDispatcher dispatcher;

	WnlDispatchHandler(WnlDispatcher dispatcher, Looper looper)
	{
		super(looper);
		this.dispatcher = dispatcher;
	}
	
	@Override
    public void handleMessage(Message msg)
    {
    	try
    	{
	        switch (msg.what)
	        {
	        	case 100:
	        		dispatcher.tick();
	        		break;
	        		
	            case 101:
        			dispatcher.updateDate((DayVo)msg.obj);
	                break;
	        }
    	}
    	catch (Exception e)
    	{
    		DialogUtils.showAlertDialog(null, R.string.error, "发生错误："+e.getMessage(), R.string.ok, null, null, null, null);
    	}
    }
}
