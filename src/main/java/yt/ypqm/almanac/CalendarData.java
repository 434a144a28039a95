/*
 * Loads the locale-dependent string tables that the calendar, almanac, nayin and chart code read,
 * and writes them into static fields of those classes so that later calculations find them already
 * filled. initialize must run once with a Context before any of that code is used. It must also
 * run before loadStringArray, which reads through the context stored here. The language preference
 * decides one simplified-or-traditional flag, and that flag is passed to each table builder that
 * takes it. Calling initialize again reassigns the same fields and replaces the earlier tables.
 */
package yt.ypqm.almanac;

import android.content.Context;
import android.content.res.Resources;

import app.util.PrefsStore;
import app.util.Localizer;

import huangli.HuangLi;
import huangli.HuangLiConst;
import huangli.HuangLiUtil;

import nayin.JiaziNayin;

import app.util.AppHelper;

import java.util.HashMap;

import app.divination.R;
import app.divination.data.PillarCalc;

public class CalendarData {
    /**
     * Text of the Lunar_TIME_TIME string, also handed to CalendarHelper.lunarTime so both places
     * hold the same label.
     */
    public static String lunarTimeLabel;
    /**
     * Set by initialize and read by loadStringArray; it stays null until initialize runs, so an
     * earlier loadStringArray call throws NullPointerException.
     */
    public static Context context;
    /**
     * Language type from preferences; it keeps 0, which the code treats as simplified, until
     * initialize overwrites it.
     */
    public static int mode = 0;

    /**
     * The context is stored first because the loadStringArray calls below read it. The indexed
     * targets must already be allocated by their own classes: sFtv, zrxNames and jcNames need at
     * least 12 slots and hou72 needs at least 24, or the assignments throw
     * ArrayIndexOutOfBoundsException.
     */
    public static void initialize(Context context) {
        CalendarData.context = context;
        Localizer.loadTranslations(context);
        // Any value other than 0, for example 1, makes simplified false and selects the
        // traditional tables.
        mode = PrefsStore.getLanguageType(context);
        // 0 表示简体
        boolean simplified = CalendarData.mode == 0;
        // The same flag goes to each builder here, so all of them switch script together.
        DirectionNames.loadDirections(simplified);
        PillarCalc.initPillarTitles(simplified);
        app.divination.data.PalaceTables.initPalaceNames(simplified);
        app.divination.data.StarCalc.initStarTables(simplified);
        app.divination.data.DoorUtil.initDoorTables(simplified);
        app.divination.data.SpiritUtil.initSpiritTables(simplified);
        chart.calc.PillarChart.initTables(simplified);

        // resources.getStringArray and loadStringArray read from this same context, so the two
        // styles used below give the same arrays.
        Resources resources = context.getResources();
        calendar.lunar.model.DayVo.startTime = resources.getString(R.string.START_TIME);
        lunarTimeLabel = resources.getString(R.string.Lunar_TIME_TIME);

        calendar.lunar.ChineseStrings.shX = loadStringArray(R.array.Obb_ShX);
        calendar.lunar.ChineseStrings.xiZ = loadStringArray(R.array.Obb_XiZ);
        calendar.lunar.ChineseStrings.solarTerms = loadStringArray(R.array.Obb_jqmc);
        String[] holidays = loadStringArray(R.array.OBB_holidays);
        // Sized to the entry count so the map need not grow while filling.
        calendar.lunar.ChineseStrings.holidays = new HashMap<>(holidays.length);
        for (String holiday : holidays) {
            // An entry "a=b" maps a to b, and for "a=b=c" only b is kept. An entry with no "="
            // throws ArrayIndexOutOfBoundsException and ends initialization, and a repeated key
            // keeps the later value.
            String[] holidaySplit = holiday.split("=");
            calendar.lunar.ChineseStrings.holidays.put(holidaySplit[0], holidaySplit[1]);
        }

        calendar.lunar.LunarYearProvider.houJiuTag = context.getString(R.string.SSQ_HOU_JIU_TAG);
        calendar.lunar.LunarYearProvider.month12Name = context.getString(R.string.SSQ_MONTH_12_NAME);
        calendar.lunar.LunarYearProvider.qi = context.getString(R.string.SSQ_QI);
        calendar.lunar.LunarYearProvider.suoTag = context.getString(R.string.SSQ_SUO_TAG);

        calendar.lunar.CalendarHelper.leapTag = context.getString(R.string.Lunar_LEAP_TAG);
        calendar.lunar.CalendarHelper.dayTime = context.getString(R.string.Lunar_DAY_TIME_LONG);
        calendar.lunar.CalendarHelper.sunningTime = context.getString(R.string.Lunar_SUNNING_TIME_LONG);
        calendar.lunar.CalendarHelper.time = context.getString(R.string.Lunar_TIME);
        calendar.lunar.CalendarHelper.bjTime = context.getString(R.string.Lunar_BJ_TIME);
        calendar.lunar.CalendarHelper.trueSunTime = context.getString(R.string.Lunar_TRUE_SUN_TIME);
        calendar.lunar.CalendarHelper.nayin = context.getString(R.string.Lunar_NAYIN);
        // Reuses the label read above instead of loading the resource a second time.
        calendar.lunar.CalendarHelper.lunarTime = lunarTimeLabel;
        calendar.lunar.CalendarHelper.viewHuangjing = context.getString(R.string.Lunar_VIEW_HUANGJING);

        calendar.lunar.FestivalData.wFtv = loadStringArray(R.array.Oba_wFtv);
        // The resource arrays numbered 1 to 12 go to slots 0 to 11, so each slot index is one less
        // than its resource suffix.
        calendar.lunar.FestivalData.sFtv[0] = loadStringArray(R.array.Oba_sFtv1);
        calendar.lunar.FestivalData.sFtv[1] = loadStringArray(R.array.Oba_sFtv2);
        calendar.lunar.FestivalData.sFtv[2] = loadStringArray(R.array.Oba_sFtv3);
        calendar.lunar.FestivalData.sFtv[3] = loadStringArray(R.array.Oba_sFtv4);
        calendar.lunar.FestivalData.sFtv[4] = loadStringArray(R.array.Oba_sFtv5);
        calendar.lunar.FestivalData.sFtv[5] = loadStringArray(R.array.Oba_sFtv6);
        calendar.lunar.FestivalData.sFtv[6] = loadStringArray(R.array.Oba_sFtv7);
        calendar.lunar.FestivalData.sFtv[7] = loadStringArray(R.array.Oba_sFtv8);
        calendar.lunar.FestivalData.sFtv[8] = loadStringArray(R.array.Oba_sFtv9);
        calendar.lunar.FestivalData.sFtv[9] = loadStringArray(R.array.Oba_sFtv10);
        calendar.lunar.FestivalData.sFtv[10] = loadStringArray(R.array.Oba_sFtv11);
        calendar.lunar.FestivalData.sFtv[11] = loadStringArray(R.array.Oba_sFtv12);

        // The raw resource is read whole and passed to TableLoader.load. If it is missing,
        // openRawResource throws Resources.NotFoundException and the fields assigned after this
        // line are not set.
        calendar.data.TableLoader.load(AppHelper.readStream(resources.openRawResource(R.raw.jnb)));
        JiaziNayin.names = loadStringArray(R.array.JiaziNayin_names);
        HuangLi.animalIdx2 = loadStringArray(R.array.HuangLi_AnimalIdx2);
        HuangLi.sfw = loadStringArray(R.array.HuangLi_sfw);
        HuangLi.suisaTag = resources.getString(R.string.HuangLi_SUISA_TAG);
        HuangLi.sukuyou = loadStringArray(R.array.HuangLi_Sukuyou);
        HuangLi.sukuyou2 = loadStringArray(R.array.HuangLi_Sukuyou2);
        HuangLi.sukuyou4 = loadStringArray(R.array.HuangLi_Sukuyou4);
        HuangLi.dayglk = loadStringArray(R.array.HuangLi_dayglk);
        HuangLi.moonNames = loadStringArray(R.array.HuangLi_moonNames);
        HuangLi.gan2 = loadStringArray(R.array.HuangLi_Gan2);
        HuangLi.zhi2 = loadStringArray(R.array.HuangLi_Zhi2);
        HuangLi.pzbjZhi = loadStringArray(R.array.HuangLi_pzbj_zhi);
        HuangLi.rokuyou = loadStringArray(R.array.HuangLi_Rokuyou);
        HuangLi.gan4 = loadStringArray(R.array.HuangLi_Gan4);
        HuangLi.gong9Directions = loadStringArray(R.array.gong9_directions);

        HuangLiUtil.calConvResults = resources.getStringArray(R.array.HuangLiUtil_CalConv2_RESULTS);

        HuangLiConst.kyuuseiName3 = resources.getStringArray(R.array.HuangLiConst_KyuuseiName3);
        HuangLiConst.sukuyou3 = resources.getStringArray(R.array.HuangLiConst_Sukuyou3);
        HuangLiConst.jcryjList = resources.getStringArray(R.array.HuangLiConst_jcryjList);
        HuangLiConst.kyuuseiName = resources.getStringArray(R.array.HuangLiConst_KyuuseiName);
        HuangLiConst.kyuuseiName2 = resources.getStringArray(R.array.HuangLiConst_KyuuseiName2);
        // Same offset as above: slot 0 takes zrxNames1 and slot 11 takes zrxNames12.
        HuangLiConst.zrxNames[0] = resources.getStringArray(R.array.HuangLiConst_zrxNames1);
        HuangLiConst.zrxNames[1] = resources.getStringArray(R.array.HuangLiConst_zrxNames2);
        HuangLiConst.zrxNames[2] = resources.getStringArray(R.array.HuangLiConst_zrxNames3);
        HuangLiConst.zrxNames[3] = resources.getStringArray(R.array.HuangLiConst_zrxNames4);
        HuangLiConst.zrxNames[4] = resources.getStringArray(R.array.HuangLiConst_zrxNames5);
        HuangLiConst.zrxNames[5] = resources.getStringArray(R.array.HuangLiConst_zrxNames6);
        HuangLiConst.zrxNames[6] = resources.getStringArray(R.array.HuangLiConst_zrxNames7);
        HuangLiConst.zrxNames[7] = resources.getStringArray(R.array.HuangLiConst_zrxNames8);
        HuangLiConst.zrxNames[8] = resources.getStringArray(R.array.HuangLiConst_zrxNames9);
        HuangLiConst.zrxNames[9] = resources.getStringArray(R.array.HuangLiConst_zrxNames10);
        HuangLiConst.zrxNames[10] = resources.getStringArray(R.array.HuangLiConst_zrxNames11);
        HuangLiConst.zrxNames[11] = resources.getStringArray(R.array.HuangLiConst_zrxNames12);

        // Slot n takes jcNames with suffix n+1, for example slot 4 takes jcNames5.
        HuangLiConst.jcNames[0] = resources.getStringArray(R.array.HuangLiConst_jcNames1);
        HuangLiConst.jcNames[1] = resources.getStringArray(R.array.HuangLiConst_jcNames2);
        HuangLiConst.jcNames[2] = resources.getStringArray(R.array.HuangLiConst_jcNames3);
        HuangLiConst.jcNames[3] = resources.getStringArray(R.array.HuangLiConst_jcNames4);
        HuangLiConst.jcNames[4] = resources.getStringArray(R.array.HuangLiConst_jcNames5);
        HuangLiConst.jcNames[5] = resources.getStringArray(R.array.HuangLiConst_jcNames6);
        HuangLiConst.jcNames[6] = resources.getStringArray(R.array.HuangLiConst_jcNames7);
        HuangLiConst.jcNames[7] = resources.getStringArray(R.array.HuangLiConst_jcNames8);
        HuangLiConst.jcNames[8] = resources.getStringArray(R.array.HuangLiConst_jcNames9);
        HuangLiConst.jcNames[9] = resources.getStringArray(R.array.HuangLiConst_jcNames10);
        HuangLiConst.jcNames[10] = resources.getStringArray(R.array.HuangLiConst_jcNames11);
        HuangLiConst.jcNames[11] = resources.getStringArray(R.array.HuangLiConst_jcNames12);

        // There are 24 slots, and slot n takes suffix n+1, so slot 9 takes hou7210. The switch
        // from loadStringArray to resources.getStringArray at slot 9 does not change the result,
        // since both use the same context.
        HuangLiConst.hou72[0] = loadStringArray(R.array.HuangLiConst_hou721);
        HuangLiConst.hou72[1] = loadStringArray(R.array.HuangLiConst_hou722);
        HuangLiConst.hou72[2] = loadStringArray(R.array.HuangLiConst_hou723);
        HuangLiConst.hou72[3] = loadStringArray(R.array.HuangLiConst_hou724);
        HuangLiConst.hou72[4] = loadStringArray(R.array.HuangLiConst_hou725);
        HuangLiConst.hou72[5] = loadStringArray(R.array.HuangLiConst_hou726);
        HuangLiConst.hou72[6] = loadStringArray(R.array.HuangLiConst_hou727);
        HuangLiConst.hou72[7] = loadStringArray(R.array.HuangLiConst_hou728);
        HuangLiConst.hou72[8] = loadStringArray(R.array.HuangLiConst_hou729);
        HuangLiConst.hou72[9] = resources.getStringArray(R.array.HuangLiConst_hou7210);
        HuangLiConst.hou72[10] = resources.getStringArray(R.array.HuangLiConst_hou7211);
        HuangLiConst.hou72[11] = resources.getStringArray(R.array.HuangLiConst_hou7212);
        HuangLiConst.hou72[12] = resources.getStringArray(R.array.HuangLiConst_hou7213);
        HuangLiConst.hou72[13] = resources.getStringArray(R.array.HuangLiConst_hou7214);
        HuangLiConst.hou72[14] = resources.getStringArray(R.array.HuangLiConst_hou7215);
        HuangLiConst.hou72[15] = resources.getStringArray(R.array.HuangLiConst_hou7216);
        HuangLiConst.hou72[16] = resources.getStringArray(R.array.HuangLiConst_hou7217);
        HuangLiConst.hou72[17] = resources.getStringArray(R.array.HuangLiConst_hou7218);
        HuangLiConst.hou72[18] = resources.getStringArray(R.array.HuangLiConst_hou7219);
        HuangLiConst.hou72[19] = resources.getStringArray(R.array.HuangLiConst_hou7220);
        HuangLiConst.hou72[20] = resources.getStringArray(R.array.HuangLiConst_hou7221);
        HuangLiConst.hou72[21] = resources.getStringArray(R.array.HuangLiConst_hou7222);
        HuangLiConst.hou72[22] = resources.getStringArray(R.array.HuangLiConst_hou7223);
        HuangLiConst.hou72[23] = resources.getStringArray(R.array.HuangLiConst_hou7224);

        HuangLiConst.taisui = loadStringArray(R.array._60jz_taisui);
    }

    /**
     * Throws NullPointerException if initialize has not stored a context yet, and
     * Resources.NotFoundException for an id with no array resource.
     */
    public static String[] loadStringArray(int id) {
        return context.getResources().getStringArray(id);
    }
}
