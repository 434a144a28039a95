/*
 * Holds the direction names for index 1 to 9, with index 0 empty, in simplified or traditional
 * script.
 */
package yt.ypqm.almanac;

public class DirectionNames {
    public static String[] directions;

    public static void loadDirections(boolean simplified) {
        directions = simplified ?
                new String[]{"", "正北", "西南", "正东", "东南", "中宫", "西北", "正西", "东北", "正南"}
                : new String[]{"", "正北", "西南", "正東", "東南", "中宮", "西北", "正西", "東北", "正南"};

    }
}
