/*
 * Holds one stem-branch pair: it splits the two-character ganZhi into stem and branch, looks up
 * element and polarity in PillarTables, and derives xunKong as the two consecutive branches
 * starting at PillarTables.xunKongIndex.
 */
package app.divination.model;

import ganzhi.PillarTables;

import text.LunarText;

public class Pillar {
	public int stemIndex;
	public int branchIndex;
	public String ganZhi;
	
	public String stem;
	public String branch;
	public String element;
	public String polarity;
	public int[] xunKongIndices;
	public String xunKong;
	
	public Pillar(int stemIndex, int branchIndex, String ganZhi) {
		this.stemIndex = stemIndex;
		this.branchIndex = branchIndex;
		this.ganZhi = ganZhi;
		
		this.stem = this.ganZhi.substring(0, 1);
		this.branch = this.ganZhi.substring(1);
		this.element = PillarTables.elementOf(this.ganZhi);
		this.polarity = PillarTables.polarityOf(this.ganZhi);
		int a = PillarTables.xunKongIndex(this.stemIndex, this.branchIndex);
		// Both indexes go straight into LunarText.branches with no wrap-around, so a has to be at
		// most the table length minus 2.
		this.xunKongIndices = new int[]{a,a+1};
		this.xunKong = LunarText.branches[this.xunKongIndices[0]] + LunarText.branches[this.xunKongIndices[1]];
	}
}
