/*
 * Static lookup tables of Chinese almanac labels and small integer sequences, held in public
 * fields that callers index directly. The class has no methods. Wnl12HourView reads evenSequenceB
 * to pick the stem shown on each hour cell.
 */
package almanac;

public final class FlyingStarTables {
	/**
	 * Nine entries, like starElements, trigrams and directions, so one index from 0 to 8 picks the
	 * matching entry from each array. Trigrams and directions both put the centre at index 4.
	 */
	public static String[] luminaries = new String[] { "水星", "太阴", "木星", "计都", "土星", "罗喉", "金星", "太阳", "火星" };
	public static String[] starElements = new String[] { "一白水", "二黑土", "三碧木", "四碧木", "五黄土", "六白金", "七赤金", "八白土",
			"九紫火" };
	public static String[] trigrams = new String[] { "坎", "坤", "震", "巽", "中", "乾", "兑", "艮", "离" };
	public static String[] directions = new String[] { "正北", "西南", "正东", "东南", "中宫", "西北", "正西", "东北", "正南" };

	public static String digitSequence = "19342678";

	public static String[] flyingStarLabels = new String[] { "三元九运与入中飞星", "三元九运：", "流年飞星：", "流月飞星：", "流日飞星：", "流时飞星：",
			"流刻飞星：" };
	/**
	 * Six labels here and five in dayPalaceLabelsB, so the two arrays need different index ranges.
	 */
	public static String[] dayPalaceLabelsA = new String[] { "子午日在碓", "丑未日在厕", "寅申日在炉", "卯酉日在门", "辰戌日在栖", "巳亥日在床" };
	public static String[] dayPalaceLabelsB = new String[] { "甲己日在门", "乙庚日在碓磨", "丙辛日在厨灶", "丁壬日在仓库", "戊癸日在床房" };

	/**
	 * Each entry lists stem-branch pairs separated by spaces, with the location phrase as the last
	 * space-separated token.
	 */
	public static String[] fetusGodLabels = new String[] {
			"辛未 壬申 癸酉 甲戌 乙亥 丙子 丁丑 胎神在外西南",
			"戊寅 己卯 胎神在外正南", "庚辰 辛巳 胎神在外正西",
			"庚辰 辛巳 胎神在外正西", "壬午 癸未 甲申 乙酉 丙戌 丁亥 胎神在外西北",
			"戊子 己丑 庚寅 辛卯 壬辰 胎神在外正北",
			"癸巳 甲午 乙未 丙申 丁酉 胎神在内北",
			"戊戌 己亥 庚子 辛丑 壬寅 癸卯 胎神在内南",
			"甲辰 乙巳 丙午 丁未 戊申 胎神在内东",
			"己酉 庚戌 辛亥 壬子 癸丑 甲寅 胎神在外东北",
			"乙卯 丙辰 丁巳 戊午 己未 胎神在外正东",
			"庚申 辛酉 壬戌 癸亥 甲子 乙丑 胎神在外东南",
			"丙寅 丁卯 戊辰 己巳 庚午 胎神在外正南" };

	public static int[] stemIndexTable = new int[] { 2, 3, 5, 6, 5, 6, 8, 9, 11, 0 };
	public static int[] branchIndexTable = new int[] { 2, 6, 10, 5, 9, 1, 8, 0, 4, 11, 3, 7 };
	public static final int[][] branchPairs = new int[][] { { 1, 7 }, { 0, 8 },
			{ 11, 9 }, { 11, 9 }, { 1, 7 }, { 0, 8 }, { 1, 7 }, { 6, 2 },
			{ 3, 5 }, { 3, 5 } };

	public static int[] evenSequenceA = new int[] { 2, 4, 6, 8, 0, 2, 4, 6, 8,
			0 };
	/**
	 * Ten entries indexed by a day stem from 0 to 9. Wnl12HourView uses the value as the stem of
	 * its first hour cell: dayStem 3 gives 6, which is the seventh character of its stem string.
	 */
	public static int[] evenSequenceB = new int[] { 0, 2, 4, 6, 8, 0, 2, 4, 6,
			8 };
	public static String cycleSuffix = "运";
	public static int[] startStars = new int[] { 7, 4, 9, 3, 6, 1 };
	public static final int[] yearStarSequence = new int[] { 1, 8, 8, 3, 4, 4,
			9, 2, 2, 7, 6, 6 };
	public static final int[] dayStarSequence = new int[] { 7, 8, 4, 8, 3 };
	/**
	 * Five rows of twelve values, each from 1 to 9. palaceGroups has one row for each row here.
	 */
	public static final int[][] palaceGrid = new int[][] {
			{ 1, 2, 3, 4, 5, 6, 7, 8, 9, 1, 2, 3 },
			{ 7, 6, 5, 4, 3, 2, 1, 9, 8, 7, 6, 5 },
			{ 3, 2, 1, 9, 8, 7, 6, 5, 4, 3, 2, 1 },
			{ 9, 1, 2, 3, 4, 5, 6, 7, 8, 9, 1, 2 },
			{ 5, 6, 7, 8, 9, 1, 2, 3, 4, 5, 6, 7 } };
	public static final int[][] palaceGroups = new int[][] { { 1, 10 }, { 5 },
			{ 1, 10 }, { 2, 11 }, { 6 } };
}
