/*
 * Declares attribute arrays for custom views, each followed by the index of each attribute within
 * its array. Values returned by obtainStyledAttributes are read by these indexes, so each constant
 * must equal its attribute's position in the array.
 */
package app.divination;

public final class StyleableIds {
    /**
     * One-attribute arrays like this one read their only value at index 0.
     */
    public static final int[] LockPatternView =
            {
                    R.attr.aspect
            };
    public static final int LockPatternView_aspect = 0;

    public static final int[] SearchableSpinner =
            {
                    R.attr.hintText
            };
    public static final int SearchableSpinner_hintText = 0;

    /**
     * The order of this array fixes the indexes below: textSize is 0, orientation 1, cornerRadius
     * 2, and then normalColor 3 through verticalGap 12. The two framework attributes lead the
     * array.
     */
    public static final int[] SegmentControl =
            {
                    android.R.attr.textSize,
                    android.R.attr.orientation,
                    R.attr.cornerRadius,
                    R.attr.normalColor,
                    R.attr.selectedColor,
                    R.attr.backgroundColors,
                    R.attr.textColors,
                    R.attr.texts,
                    R.attr.boundWidth,
                    R.attr.separatorWidth,
                    R.attr.gaps,
                    R.attr.horizonGap,
                    R.attr.verticalGap,
            };
    public static final int SegmentControl_android_textSize = 0;
    public static final int SegmentControl_android_orientation = 1;
    public static final int SegmentControl_normalColor = 3;
    public static final int SegmentControl_selectedColor = 4;
    public static final int SegmentControl_backgroundColors = 5;
    public static final int SegmentControl_textColors = 6;
    public static final int SegmentControl_texts = 7;
    public static final int SegmentControl_boundWidth = 8;
    public static final int SegmentControl_separatorWidth = 9;
    public static final int SegmentControl_gaps = 10;
    public static final int SegmentControl_horizonGap = 11;
    public static final int SegmentControl_verticalGap = 12;
    /**
     * Declared last, but it indexes position 2, where cornerRadius sits in the array.
     */
    public static final int SegmentControl_cornerRadius = 2;

    public static final int[] StatusBarHeightView =
            {
                    R.attr.use_type
            };
    public static final int StatusBarHeightView_use_type = 0;

    /**
     * Indexes 0 to 5 follow the array order: gravity, textSize, textColorOut, textColorCenter,
     * dividerColor and lineSpacingMultiplier.
     */
    public static final int[] pickerview =
            {
                    R.attr.wheelview_gravity,
                    R.attr.wheelview_textSize,
                    R.attr.wheelview_textColorOut,
                    R.attr.wheelview_textColorCenter,
                    R.attr.wheelview_dividerColor,
                    R.attr.wheelview_lineSpacingMultiplier
            };
    public static final int pickerview_wheelview_gravity = 0;
    public static final int pickerview_wheelview_textSize = 1;
    public static final int pickerview_wheelview_textColorOut = 2;
    public static final int pickerview_wheelview_textColorCenter = 3;
    public static final int pickerview_wheelview_dividerColor = 4;
    public static final int pickerview_wheelview_lineSpacingMultiplier = 5;
}
