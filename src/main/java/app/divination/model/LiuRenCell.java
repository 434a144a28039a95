/*
 * Mutable record of one cell: display strings, their matching int indexes and four boolean
 * markers, all set by other code.
 */
package app.divination.model;

public class LiuRenCell {

	public String yueJiangName;
	public String yueJiangBranch;
	public String jianXing;
	public String branch;
	public String shenJiang;

	public int monthCode;
	public int index;
	public int shenJiangIndex;
	public int yueJiangIndex;
	public int jianXingIndex;

	public boolean isTianMa;
	public boolean isTianSanMen;
	public boolean isDiSiHu;
	public boolean isDiSiMen;

	public LiuRenCell() {
	}
}
