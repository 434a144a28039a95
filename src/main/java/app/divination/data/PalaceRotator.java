/*
 * Sets every ring palace's heavenStem by shifting the earth-stem ring so the earthStem of the
 * palace at ring position zhiFuIndex lands on the shiGan palace. Palace 5 is mapped to 2 on both
 * ends.
 */
package app.divination.data;

import app.divination.model.Chart;

public class PalaceRotator
{
    public static void rotateHeavenStems(Chart chart)
    {
        int zhiFuPgNo = chart.shiGanPalace == 5
                ? 2
                : chart.shiGanPalace;
        int zhiFuIndex = chart.zhiFuIndex;
        int zhiFuPgNo2 = PalaceTables.palaceOrder[zhiFuIndex];
        if (zhiFuPgNo2 == 5) {
            zhiFuPgNo2 = 2;
        }

        int zhiFuPgNo_Order = PalaceTables.inversePalaceOrder[zhiFuPgNo];
        int zhiFuPgNo_Order2 = PalaceTables.inversePalaceOrder[zhiFuPgNo2];
        // rotateCnt lies between -7 and 7, so one addition or one modulo brings the source slot
        // back into 0 to 7. Example: rotateCnt 3 makes slot 3 take slot 0 and slot 1 take slot 6.
        int rotateCnt = zhiFuPgNo_Order - zhiFuPgNo_Order2;

        // 沿 palaceOrder 将 earthStem 偏移 rotateCnt 位后写入 heavenStem
        for (int iGong = 0; iGong < 8; ++iGong)
        {
            int NewGong = PalaceTables.palaceOrder[iGong];
            int iGong_Tmp = iGong - rotateCnt;
            if (iGong_Tmp < 0) {
                iGong_Tmp += 8;
            }
            else if (iGong_Tmp >= 8) {
                iGong_Tmp %= 8;
            }
            int OldGong = PalaceTables.palaceOrder[iGong_Tmp];
            chart.palaces[NewGong].heavenStem = chart.palaces[OldGong].earthStem;
        }
    }
}
