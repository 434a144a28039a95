/*
 * Loads app settings from the SQLite key/value table sys_param into static fields. init must run
 * before these fields or getParam are used: it opens the database, then reads each setting,
 * falling back to a built-in default when its key is missing.
 */
package yt.sysparam;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SysParam
{
	/** 末尾补00 */
	public static String bottomContentMask;
	
	private static SQLiteDatabase db;
	/**
	 * 取系统参数值
	 * @param def 默认值
	 */
	public static String getParam(String key, String def)
	{
		String paramValue;
		// The key is passed as a bound argument. A missing key returns def, and the cursor is
		// closed in finally even if reading fails.
		Cursor c = db.rawQuery("SELECT value FROM sys_param where key=?", new String[] {key});
		try
		{
    		if(c.moveToFirst())
    		{
    			paramValue = c.getString(0);
    		}
    		else
    		{
    			paramValue = def;
    		}
		}
		finally
		{
			c.close();
		}
		
		return paramValue;
	}
	
	public static void init(Context context)
	{
		openDatabase(context);
		
		bottomContentMask = getParam("bottomContent42", "0001011000000000000000000000000000000000000000");
		bottomContentMask += "00";
		
		// Double.valueOf throws NumberFormatException if a stored value is not a number.
		longitude = Double.valueOf(getParam("jing", "116.4"));
		latitude = Double.valueOf(getParam("wei", "39.9"));
		footFontSize = Float.valueOf(getParam("footFontSize", "7.258"));
	}
	
	public static void openDatabase(Context context)
	{
		SysParamOpenHelper dbo = new SysParamOpenHelper(context,
				"sysparam.db", null, 1);
		db = dbo.getWritableDatabase();
	}

	public static double longitude;  //经度，如116.4
	public static double latitude;
	public static int timeZoneOffset = -8;   //8区为负值-8
	/** 页尾字体大小 */
	public static float footFontSize;
}
