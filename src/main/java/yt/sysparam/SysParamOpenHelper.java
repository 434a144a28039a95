package yt.sysparam;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SysParamOpenHelper extends SQLiteOpenHelper
{
	/**
	 * @param name the name of the database file
	 * @param factory to use for creating cursor objects, or null for the default
	 * @param version number of the database (starting at 1)
	 */
	public SysParamOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		StringBuilder buf = new StringBuilder();
		buf.append("CREATE TABLE sys_param(");
		buf.append("key VARCHAR(50) primary key, ");
		buf.append("value VARCHAR(255) NOT NULL");
		buf.append(");");
		// key is the primary key, so each parameter has at most one row, and value can never be
		// null.
		db.execSQL(buf.toString());
	}

	/**
	 * Nothing runs on a version change, so a version bump leaves the existing table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		
	}
}
