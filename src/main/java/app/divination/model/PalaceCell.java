/*
 * Mutable state of one palace: stem, star, door and spirit labels, their int indexes, and boolean
 * markers set by other code.
 */
package app.divination.model;

public class PalaceCell {

	public String earthStem; // 地盘干
	public String heavenStem; // 天盘干
	public String star; // 九星
	public String door; // 八门
	public String god; // 八神
	public String stemLabel; // 隐干

	public int starIndex;
	public int doorIndex;
	/**
	 * Index into SpiritUtil's tables; placeSpirits writes it together with god.
	 */
	public int shenIndex;

	public boolean menPo;
	public boolean hasMaXing;
	public boolean isVoid;

	public boolean stemFallsHere;
	public boolean secondStemFallsHere;
	public boolean altStemFallsHere;
	public boolean altSecondStemFallsHere;
	public boolean stemPairHere;
	public boolean secondStemPairHere;
	public boolean altStemPairHere;
	public boolean altSecondStemPairHere;

	public PalaceCell() {
	}
}
