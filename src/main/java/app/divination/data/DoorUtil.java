package app.divination.data;

import app.divination.model.Chart;
import app.divination.model.PalaceCell;

/**
 * 八门工具类 (Utilities for the 八门 / Eight Gates)
 */
public class DoorUtil {

    /** Short door names 休/生/伤/杜/景/死/惊/开, index 8 repeats 死. */
    public static String[] doorNames = {};

    /** Full door titles 休门 … 开门, index 8 repeats 死门. */
    public static String[] doorTitles = {};

    /** For each door, the palaces at which it is marked. */
    public static String[] doorLandings;

    /**
     * Palace of the door: the selected pillar's offset inside its 旬,
     * counted from mainNumber forward or backward over palaces 1..9.
     */
    public static void computeDoorIndex(Chart c) {
        String ganZhi = c.pillars[c.isKe ? 4 : 3].ganZhi;
        int offset = PillarCalc.findCycleIndex(c.pillarRow, ganZhi);
        int idx = c.yangDun ? offset + c.xunShouPalace : c.xunShouPalace - offset;
        // Only the backward count goes negative, and never below -8, because mainNumber is 1..9
        // and offset is at most 9, so one +9 wraps it. E.g. mainNumber 2, offset 6, backward: -4
        // becomes 5.
        idx = idx < 0 ? idx + 9 : idx % 9;
        // A remainder of 0 stands for palace 9, which keeps doorIndex in 1..9.
        c.zhiShiPalace = (idx == 0) ? 9 : idx;
    }

    /** Initialize Chinese door name strings. */
    public static void initDoorTables(boolean simplified) {
        doorNames = simplified
                ? new String[]{"休", "生", "伤", "杜", "景", "死", "惊", "开", "死"}
                : new String[]{"休", "生", "傷", "杜", "景", "死", "驚", "開", "死"};

        doorTitles = simplified
                ? new String[]{"休门", "生门", "伤门", "杜门", "景门", "死门", "惊门", "开门", "死门"}
                : new String[]{"休門", "生門", "傷門", "杜門", "景門", "死門", "驚門", "開門", "死門"};

        doorLandings = simplified
                ? new String[]{"休门落离宫","生门落坎宫","伤门落艮宫、坤宫","杜门落艮宫、坤宫","景门落乾宫、兑宫","死门落坎宫","惊门落震宫、巽宫","开门落震宫、巽宫"}
                : new String[]{"休門落離宮","生門落坎宮","傷門落艮宮、坤宮","杜門落艮宮、坤宮","景門落乾宮、兌宮","死門落坎宮","驚門落震宮、巽宮","開門落震宮、巽宮"};
    }

    /** Place 八門 around the palaces, starting at doorIndex with door number mainPalace. */
    public static void placeDoors(Chart c) {
        int palIdx = c.zhiShiPalace;
        if (palIdx == 5) palIdx = 2; // 中五宫寄坤二宫
        // The center sits at position 8 in palaceOrder, past the eight ring palaces the walk below
        // cycles through.
        int startPalIdx = PalaceTables.inversePalaceOrder[palIdx];
        int startDoor = c.zhiFuIndex;
        // mainPalace 8 is the center. Door numbers here only run 0..7, so it becomes 5 (死).
        if (startDoor == 8) startDoor = 5;

        // Each ring palace gets exactly one door, in ascending door order. E.g. doorIndex 3 fills
        // palaces 3,4,9,2,7,6,1,8.
        for (int i = 0; i < 8; i++) {
            int pal = PalaceTables.palaceOrder[startPalIdx];
            c.palaces[pal].doorIndex = startDoor;
            c.palaces[pal].door = doorNames[startDoor];
            startPalIdx++;
            if (startPalIdx == 8) startPalIdx = 0;

            startDoor++;
            if (startDoor == 8) startDoor = 0;
        }
    }

    /** Mark palaces whose door is listed in doorLandings for that palace. */
    public static void markBlockedPalaces(Chart c) {
        for (int i = 0; i < 8; i++) {
            int pal = PalaceTables.palaceOrder[i];
            PalaceCell cell = c.palaces[pal];
            String doorName = cell.door;
            String palName = PalaceTables.palaceNames[i];

            cell.menPo = false;
            for (String entry : doorLandings) {
                // Entries start with a short door name and contain full palace names. doorNames,
                // doorLandings and palaceNames must be built with the same simplified flag, and
                // placeDoors must have set doorName first.
                if (entry.startsWith(doorName) && entry.contains(palName)) {
                    cell.menPo = true;
                    break;
                }
            }
        }
    }

    /** Check if palace 1 holds 休门 */
    public static void updatePalace1Flag(Chart c) {
        // Door number 0 is 休.
        c.fuBaMen = c.palaces[1].doorIndex == 0;
    }

    /** Check if palace 9 holds 休门 */
    public static void updatePalace9Flag(Chart c) {
        c.fanBaMen = c.palaces[9].doorIndex == 0;
    }
}
