package app.divination.model;

import calendar.lunar.model.DateTime;

public class ChartSetting {
	public DateTime style;
	public int index;
	public int width;
	public int height;
	public boolean flag;
	
	public ChartSetting(){
	}
}
