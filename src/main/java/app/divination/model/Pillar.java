package app.divination.model;

import ganzhi.PillarTables;

import text.LunarText;

public class Pillar {
	public int year;
	public int month;
	public String ganZhi;
	
	public String stem;
	public String branch;
	public String element;
	public String polarity;
	public int[] indices;
	public String label;
	
	public Pillar(int year, int month, String ganZhi) {
		this.year = year;
		this.month = month;
		this.ganZhi = ganZhi;
		
		this.stem = this.ganZhi.substring(0, 1);
		this.branch = this.ganZhi.substring(1);
		this.element = PillarTables.elementOf(this.ganZhi);
		this.polarity = PillarTables.polarityOf(this.ganZhi);
		int a = PillarTables.indexOf(this.year, this.month);
		this.indices = new int[]{a,a+1};
		this.label = LunarText.branches[this.indices[0]] + LunarText.branches[this.indices[1]];
	}
}
