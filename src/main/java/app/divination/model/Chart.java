/*
 * Collects one chart's inputs and results in public fields: options, date and ganzhi pillars,
 * solar terms, duty positions, palace cells, pattern flags and a LiuRenCell array. The class has
 * no logic of its own; other code fills it in place, and the constructor only creates the palace
 * cells.
 */
package app.divination.model;

import calendar.lunar.model.DayVo;
import calendar.lunar.model.LunarYearInfo;

public class Chart {

	public int panType;
	public boolean isKe;
	public boolean kePanAhead;
	public boolean manual;
	public boolean teachingMode;
	public boolean isChuanRen;

	/**
	 * SpiritUtil.placeSpirits reads this: true steps the spirit index up around the ring, false
	 * steps it down.
	 */
	public boolean yangDun;
	public String dunName;
	public int juNumber;

	public int[] dateParts;
	public LunarYearInfo yearInfo;
	public DayVo dayInfo;
	public double julianDay;
	public int year;
	public int ganzhiYear;

	public int yearStem;
	public int yearBranch;
	public String yearGanzhi;
	public int monthStem;
	public int monthBranch;
	public String monthGanzhi;
	public int dayStem;
	public int dayBranch;
	public String dayGanzhi;
	public boolean lateZi;
	public int hourStem;
	public int hourBranch;
	public String hourGz;
	public int minuteStem;
	public int minuteBranch;
	public String keGz;
	public Pillar[] pillars;

	public int season;
	public String seasonName;
	public int currentTerm;
	public Double[] jieQiTimes;
	public String[] jieQiNames;

	public String xunShou;
	public int pillarRow;
	public int xunShouPalace;
	public int zhiFuIndex;
	/**
	 * Palace where SpiritUtil.placeSpirits puts spirit 0; a value of 5 is treated there as 2.
	 */
	public int shiGanPalace;
	public int zhiShiPalace;
	public int dutyStep;

	/**
	 * Length 10 lets palace numbers 1 to 9 index it directly; the constructor never fills slot 0,
	 * so it stays null.
	 */
	public PalaceCell[] palaces = new PalaceCell[10];

	public boolean fuBaMen;
	public boolean fanBaMen;
	public boolean fuTianDi;
	public boolean fanTianDi;
	public boolean fuJiuXing;
	public boolean fanJiuXing;
	public boolean isFuYin;
	public String maXing;

	public LiuRenCell[] liuRenCells;
	public int generalIndex;
	public String yueJiang;
	public boolean isDayGui;
	public String dayNoble;
	public boolean forwardNoble;
	public int rulingPalace;
	public String tianMa;
	public String tianSanMen;
	public String diSiHu;
	public String diSiMen;

	public Chart() {
		for (int i = 1; i < palaces.length; i++) {
			palaces[i] = new PalaceCell();
		}
	}
}
