/*
 * Fills each palace's stemLabel from the earth stems already on the chart, so earthStem must be
 * set first; the renderer later prints these labels. For a fu-yin chart the labels are instead
 * laid out from one start stem across a fixed palace sequence. Otherwise the eight-palace
 * earth-stem ring is turned so that the shiGan palace's stem lands on the zhiShi palace, with
 * palace 5 mapped to 2 at both ends.
 */
package app.divination.data;

import app.divination.model.Chart;
import app.divination.model.PalaceCell;

public class PalaceLabeler
{
    public static void fillHiddenStems(Chart chart)
    {
        int startPalaceNo = chart.zhiShiPalace == 5
                ? 2
                : chart.zhiShiPalace;

        if(chart.isFuYin) {
            fillStems(chart);
            return;
        }

        // start position
        int palaceNo = chart.shiGanPalace == 5
                ? 2
                : chart.shiGanPalace;

        // Example: ring positions 2 and 5 pair as 2→5, 3→6, 4→7, 5→0, 6→1, 7→2, 0→3, 1→4, so each
        // ring position is written exactly once.
        int palaceNoIndex = PalaceTables.inversePalaceOrder[palaceNo];
        int palaceNoIndexNext = PalaceTables.inversePalaceOrder[startPalaceNo];

        // Two ring cursors move together, each wrapping at 8. The slot counted from zhiShi takes
        // the earthStem of the slot counted from zhiFu.
        for(int iGong = 0; iGong < 8; ++iGong)
        {
            int NewGong = PalaceTables.palaceOrder[palaceNoIndex];
            int spostmanGong = PalaceTables.palaceOrder[palaceNoIndexNext];
            chart.palaces[spostmanGong].stemLabel = chart.palaces[NewGong].earthStem;
            ++palaceNoIndex;
            if (palaceNoIndex == 8) {
                palaceNoIndex = 0;
            }
            ++palaceNoIndexNext;
            if (palaceNoIndexNext == 8) {
                palaceNoIndexNext = 0;
            }
        }
    }

    private static void fillStems(Chart chart)
    {
        char startStem;
        if (chart.shiGanPalace == 5) {
            startStem = chart.palaces[2].earthStem.charAt(0);
        }
        else {
            startStem = chart.hourGz.charAt(0);
            if (startStem == '\u7532') {
                startStem = chart.xunShou.charAt(2);
            }
        }

        int[] palaceNos = new int[] {
                5, 6, 7, 8, 9,
                1,
                2, 3, 4
        };
        String stems = "\u620a\u5df1\u5e9a\u8f9b\u58ec\u7678\u4e01\u4e19\u4e59";
        // startStem must be in the nine-character sequence, or indexOf gives -1 and charAt throws.
        // Example, yangDun with i at 3: palace 5 gets character 3, palace 6 gets 4, on to palace 1
        // with 8, then palace 2 wraps to 0, palace 3 gets 1 and palace 4 gets 2.
        int i = stems.indexOf(startStem);
        for (int palaceNo : palaceNos)
        {
            PalaceCell cell = chart.palaces[palaceNo];
            char c = "\u620a\u5df1\u5e9a\u8f9b\u58ec\u7678\u4e01\u4e19\u4e59".charAt(i);
            cell.stemLabel = String.valueOf(c);

            if (chart.yangDun) {
                ++i;
                if (i == 9) {
                    i = 0;
                }
            }
            else {
                --i;
                if (i == -1) {
                    i = 8;
                }
            }
        }

        // Palace 2 also gets startStem appended, giving it a two-character label, while palace 5's
        // label is never shown by the renderer.
        PalaceCell g5 = chart.palaces[2];
        g5.stemLabel = g5.stemLabel + startStem;
    }
}
