/*
 * Builds the chart page HTML by filling named comment placeholders in a bundled template with
 * values read from a Chart and a CalendarDate. renderPage drives the flow in this order: header
 * text, pillars, round and duty labels, solar-term span, the fan/fu label, ChuanRen fields, the
 * main nine-palace table, a remark taken from the shared KeLiRepository.draft, and then one extra
 * table per chart in the yxhd array. palaceTableHtml lays out the grid. Its border cells come from
 * appendPalaceCell, and its inner cells color stems through appendColoredText. The yxhd index
 * passed down wraps a table in its own titled section, and when it is above zero it also turns off
 * the ChuanRen border content.
 */
package app.almanac.chart;

import app.util.HtmlUtils;
import app.util.Localizer;
import app.util.StringUtils;
import util.TextFormatter;
import app.divination.model.CalendarDate;
import app.divination.model.Chart;
import app.divination.model.PalaceCell;
import app.divination.model.LiuRenCell;
import app.divination.data.DoorUtil;
import app.divination.data.PalaceTables;
import app.divination.data.StarCalc;
import chart.calc.PillarChart;
import yt.ypqm.storage.KeLiRepository;
import calendar.lunar.DateConverter;
import calendar.lunar.model.DateTime;

public class QimenHtmlRenderer
{
    /**
     * Wraps the translated character in a ma_xing span; the same markup goes into whichever corner
     * cell marks a palace with hasMaXing.
     */
    public static String maXingHtml() {
        return String.format("<span class=\"ma_xing\">%s</span>", Localizer.translate("马"));
    }

    /**
     * All three fan flags give the whole-chart fan-yin label, which wins over isFuYin. Otherwise
     * the partial fan and fu parts are built separately and joined.
     */
    private static String fanyinLabel(String qijvHeaderTitle, Chart chart)
    {
        String qimenFanyinFuyin = null;
        // Example: fanTianDi and fanBaMen set without fanJiuXing skip this branch and the fu-yin
        // one, so the last branch builds the partial label from those two parts plus the fan
        // suffix.
        if (chart.fanTianDi && chart.fanBaMen && chart.fanJiuXing) {
            qimenFanyinFuyin = "全盘反吟";
        }
        else if (chart.isFuYin) {
            qimenFanyinFuyin = "全盘伏吟";
        }
        else {
            String fy = "";
            if (chart.fanTianDi) {
                fy = fy + "天地盘";
            }
            if (chart.fanBaMen) {
                fy = fy + "八门";
            }
            if (chart.fanJiuXing) {
                fy = fy + "九星";
            }
            // The suffix is added only when at least one part was found, so all flags false leaves
            // fy empty rather than a bare suffix.
            if (fy.length() > 0) {
                fy += "反吟";
            }

            String fy2 = "";
            if (chart.fuTianDi) {
                fy2 = fy2 + "天地盘";
            }
            if (chart.fuBaMen) {
                fy2 = fy2 + "八门";
            }
            if (chart.fuJiuXing) {
                fy2 = fy2 + "九星";
            }
            if (fy2.length() > 0) {
                fy2 += "伏吟";
            }
            // Present parts are joined with a full-width space; with neither the label is empty.
            qimenFanyinFuyin = StringUtils.join("　", fy, fy2);
        }
        return qimenFanyinFuyin;
    }

    /**
     * Builds one table. A yxhdIndex of 0 or less gives the main grid with no wrapper; a positive
     * index wraps it in a section headed with that index, and appendPalaceCell then writes only
     * plain yingan text in the border cells. The rows are a top border row, one row per palaceGrid
     * row with a side cell at each end, and a bottom border row.
     */
    private static String palaceTableHtml(CalendarDate calendar, Chart chart, int yxhdIndex) {

        StringBuilder sb = new StringBuilder();
        if (yxhdIndex > 0) {
            sb.append("<div class=\"table_section1 table_section_yxhd\">");
            sb.append("<p class=\"yxhd_item_header\">" + "【顺转" + yxhdIndex + "宫】" + "</p>");
        }
        sb.append("<table class=\"pp_table\">");
        sb.append("<tr>");

        // 4宫 - 立马
        sb.append("<td class=\"yingan_td ma_xing_lt\">");
        // The four corner cells flag hasMaXing for palaces 4 and 2 on the top row and 8 and 6 on
        // the bottom row, left then right.
        if (chart.palaces[4].hasMaXing) {
            sb.append(maXingHtml());
        }
        sb.append("</td>");

        // A zhiShiPalace of 5 is highlighted on palace 2, matching the 5-to-2 mapping used by
        // PalaceLabeler and PalaceRotator; palace 5's own cell stays empty below.
        int zhiShiMenPgNo = chart.zhiShiPalace == 5
                ? 2
                : chart.zhiShiPalace;

        // Top border cells use liuren numbers 6, 7 and 8 in mode 0; only the middle one carries
        // palace 9's stemLabel as its non-ChuanRen text, and the outer two fall back to a
        // full-width space.
        sb.append("<td class=\"liuren_cell yingan_td\" gong=\"6\">");
        appendPalaceCell(sb, chart, 6, null, yxhdIndex, 0);
        sb.append("</td>");
        sb.append("<td class=\"liuren_cell yingan_td\" gong=\"7\">");
        appendPalaceCell(sb, chart, 7, chart.palaces[9].stemLabel, yxhdIndex, 0);
        sb.append("</td>");
        sb.append("<td class=\"liuren_cell yingan_td\" gong=\"8\">");
        appendPalaceCell(sb, chart, 8, null, yxhdIndex, 0);
        sb.append("</td>");

        // 2宫 - 立马
        sb.append("<td class=\"yingan_td ma_xing_rt\">");
        if (chart.palaces[2].hasMaXing) {
            sb.append(maXingHtml());
        }
        sb.append("</td>");
        sb.append("</tr>");

        // Each grid row needs at least three entries, since row[0] feeds the left side cell and
        // row[2] the right one.
        int[][] palaceGrid = PalaceTables.palaceGrid;
        for (int i = 0; i < palaceGrid.length; ++i)
        {
            int[] row = palaceGrid[i];
            sb.append("<tr>");

            // Only rows starting with palace 3, 4 or 8 give the left side cell a liuren number, 4,
            // 5 and 3 in that order; any other start leaves mark at -1, which drops the
            // liuren_cell class and gong attribute.
            int mark = -1;
            switch (row[0])
            {
            case 3:
                mark = 4;
                break;

            case 4:
                mark = 5;
                break;

            case 8:
                mark = 3;
                break;

            default:
                break;
            }
            // The side cell's fallback text is the stemLabel of the palace written right after it
            // in the same row.
            String yingan = chart.palaces[row[0]].stemLabel;
            sb.append("<td class=\"yingan_td td_right");
            if (mark != -1) {
                sb.append(" liuren_cell\" gong=\"" + mark + "\">");
            }
            else {
                sb.append("\">");
            }
            appendPalaceCell(sb, chart, mark, yingan, yxhdIndex, 2);
            sb.append("</td>");

            for (int j = 0; j < row.length; ++j)
            {
                int palaceNo = row[j];
                PalaceCell cell = chart.palaces[palaceNo];
                sb.append("<td gong=\"" + palaceNo + "\" class=\"gong");
                boolean isZhiShiMen = palaceNo == zhiShiMenPgNo;
                if (isZhiShiMen) {
                    sb.append(" zhi_shi_men");
                }
                sb.append("\">");
                // Palace 5 gets only an empty cell with its gong attribute and a possible
                // zhi_shi_men class; none of its PalaceCell fields are read.
                if (palaceNo == 5) {
                    sb.append("</td>");
                    continue;
                }

                // QMCR...
                // 星门隐伏干
                sb.append("<p>");
                sb.append(cell.god);

                // In ChuanRen mode the first line also shows the palace's stemLabel, and a
                // one-character label is padded so one- and two-character labels take the same
                // width.
                if (chart.isChuanRen) {
                    sb.append(cell.isVoid
                            ? "◯"
                            : "　");

                    if (cell.stemLabel.length() == 1) {
                        sb.append("　");
                    }
                    sb.append("<span class=\"yingan_incell\">" + cell.stemLabel + "</span>");
                }
                else
                {
                    // Outside ChuanRen mode the stemLabel is not shown in the cell, only the void
                    // marker.
                    if (cell.isVoid) {
                        sb.append("　◯");
                    }
                }
                sb.append("</p>");
                sb.append("<p>");

                // 天地盘干L/R
                String text = cell.heavenStem.substring(0, 1);
                // Mu coloring of the first heaven stem normally follows altStemPairHere, but
                // palace 2 holding the shiGan palace forces it on when neither alt flag is set.
                // Example: palace 2, shiGanPalace 2, both flags false gives class color_mu.
                boolean isEarthStemSameMu = cell.altStemPairHere;
                if (palaceNo == 2 && chart.shiGanPalace == palaceNo) {
                    if (!cell.altStemFallsHere && !cell.altStemPairHere) {
                        isEarthStemSameMu = true;
                    }
                }
                appendColoredText(chart, sb, text
                        , cell.altStemFallsHere
                        , isEarthStemSameMu);

                // A one-stem heavenStem is padded with a full-width space. The first stem above
                // needs heavenStem to be non-empty.
                if (cell.heavenStem.length() > 1) {
                    text = cell.heavenStem.substring(1, 2);
                    appendColoredText(chart, sb, text
                            , cell.altSecondStemFallsHere
                            , cell.altSecondStemPairHere);
                }
                else {
                    sb.append("　");
                }
                sb.append("　");
                sb.append(cell.star);
                sb.append("</p>");

                // 地盘星/门L/R
                sb.append("<p>");
                // earthStem must likewise be non-empty.
                text = cell.earthStem;
                appendColoredText(chart, sb, text.substring(0, 1)
                        , cell.stemFallsHere
                        , cell.stemPairHere);
                if (text.length() > 1) {
                    appendColoredText(chart, sb, text.substring(1, 2)
                            , cell.secondStemFallsHere
                            , cell.secondStemPairHere);
                }
                else {
                    sb.append("　");
                }
                sb.append("　");

                text = cell.door;
                if (cell.menPo) {
                    sb.append("<span class=\"men_po\">");
                    sb.append(text);
                    sb.append("</span>");
                }
                else {
                    sb.append(text);
                }
                sb.append("</p>");
                sb.append("</td>");
            }

            // Rows whose third entry is palace 2, 6 or 7 give the right side cell liuren numbers
            // 9, 11 and 10; its fallback text is that palace's stemLabel.
            mark = -1;
            switch (row[2])
            {
            case 2:
                mark = 9;
                break;

            case 6:
                mark = 11;
                break;

            case 7:
                mark = 10;
                break;

            default:
                break;
            }
            yingan = chart.palaces[row[2]].stemLabel;
            sb.append("<td class=\"yingan_td td_left");
            if (mark != -1) {
                sb.append(" liuren_cell\" gong=\"" + mark + "\">");
            }
            else {
                sb.append("\">");
            }
            appendPalaceCell(sb, chart, mark, yingan, yxhdIndex, 2);
            sb.append("</td>");
            sb.append("</tr>");
        }

        // 8宫 - 立马
        sb.append("<tr>");
        sb.append("<td class=\"yingan_td ma_xing_lb\">");
        if (chart.palaces[8].hasMaXing) {
            sb.append(maXingHtml());
        }
        sb.append("</td>");
        sb.append("<td class=\"liuren_cell yingan_td\" gong=\"2\">");
        appendPalaceCell(sb, chart, 2, null, yxhdIndex, 1);
        sb.append("</td>");

        // 1宫
        sb.append("<td class=\"liuren_cell yingan_td td_middle\" gong=\"1\">");
        {
            PalaceCell palaceCell = chart.palaces[1];
            appendPalaceCell(sb, chart, 1, palaceCell.stemLabel, yxhdIndex, 1);
        }
        sb.append("</td>");
        sb.append("<td class=\"liuren_cell yingan_td\" gong=\"12\">");
        appendPalaceCell(sb, chart, 12, null, yxhdIndex, 1);
        sb.append("</td>");

        // 6宫 - 立马
        sb.append("<td class=\"yingan_td ma_xing_rb\">");
        if (chart.palaces[6].hasMaXing) {
            sb.append(maXingHtml());
        }
        sb.append("</td>");
        sb.append("</tr>");
        sb.append("</table>");

        // Closes the section opened for a positive yxhdIndex, so the open and close tests must
        // stay the same.
        if (yxhdIndex > 0) {
            sb.append("</div>");
        }
        return sb.toString();
    }

    /**
     * Fills the template in a fixed sequence, reassigning html after each replacement. Output
     * depends on the static KeLiRepository.draft remark as well as on the arguments. yxhd must be
     * non-null, and an empty array adds no extra tables.
     */
    public static String renderPage(CalendarDate calendar, Chart chart, Chart[] yxhd)
    {
        String html = HtmlUtils.readAssetHtml("paipan.html", false);

        // Exposes only the ChuanRen flag to the page's script as an object literal, with the
        // boolean printed as true or false.
        String appData = "var appData={"
                + "isQiMenChuanRen:" + chart.isChuanRen
                + "};";
        html = HtmlUtils.replaceComment(html, "APP_DATA_JSON", appData);

        // The true-solar-time line appears only when trueSunTime is 1. It prints dateParts
        // elements 1 to 5 as two-digit fields, two joined by a dash and three by colons, and
        // leaves out element 0; otherwise this header placeholder is not replaced here.
        if (calendar.trueSunTime == 1) {
            int[] trueTime = chart.dateParts;
            String trueTimeDesc = String.format(
                    "<p><label>真太阳时：</label>%02d-%02d %02d:%02d:%02d</p>"
                    , trueTime[1]
                    , trueTime[2]
                    , trueTime[3]
                    , trueTime[4]
                    , trueTime[5]);
            html = HtmlUtils.replaceComment(html, "QIMENPAN_HEADER_TITLE", trueTimeDesc);
        }

        String qimenDatetime = calendar.toDisplayString();
        if (chart.lateZi) {
            qimenDatetime += "<span style=\"color:red;\">[夜子时]</span>";
        }

        // panType 1 or 3 counts as a ke chart. The time then gets the ke suffix and the pillar
        // line a fifth red entry, keGz; for example, panType 2 gives four pillars and the hour
        // suffix.
        boolean isKePan = chart.panType == 1
                || chart.panType == 3;
        html = HtmlUtils.replaceComment(html, "QIMENPAN_HEADER_TIME", qimenDatetime + (isKePan
                ? "(刻盘)"
                : "(时盘)"));
        String sizhuDescr;
        sizhuDescr = chart.yearGanzhi + "　" + chart.monthGanzhi + "　" + chart.dayGanzhi + "　" + chart.hourGz;
        if (isKePan) {
            sizhuDescr = sizhuDescr + "　" + "<span class=\"warn_red\">" + chart.keGz + "</span>";
        }
        html = HtmlUtils.replaceComment(html, "QIMENPAN_SIZHU_GANZHI", sizhuDescr);
        // The void branches come from pillars[4] when isKe is set and pillars[3] otherwise. This
        // follows isKe, not panType, so pillars needs five entries for ke charts.
        html = HtmlUtils.replaceComment(html, "QIMENPAN_SIZHU_KONGWANG_HOUR", chart.pillars[chart.isKe
                ? 4
                : 3].xunKong);

        // 选局标记
        {
            String qijvDescr = chart.manual
                    ? "<span class=\"warn_red\">选局</span>"
                    : "起局";
            html = HtmlUtils.replaceComment(html, "QIMENPAN_QIJV_TYPE", qijvDescr);
        }

        html = HtmlUtils.replaceComment(html, "QIMENPAN_YINYANG_DUNJV"
                , (chart.yangDun
                        ? "阳"
                        : "阴") + chart.juNumber);
        // zhiFuIndex selects both the star name and the door name. The star is printed with
        // shiGanPalace and the door with zhiShiPalace, and a palace of 5 is printed as is, not
        // mapped to 2.
        html = HtmlUtils.replaceComment(html, "QIMENPAN_ZHIFUXING_LUOGONG", StarCalc.starNames[chart.zhiFuIndex] + chart.shiGanPalace);
        html = HtmlUtils.replaceComment(html, "QIMENPAN_ZHISHIMEN_LUOGONG", DoorUtil.doorNames[chart.zhiFuIndex] + chart.zhiShiPalace);

        html = HtmlUtils.replaceComment(html, "QIMENPAN_SHIZHU_XUNSHOU", (chart.isKe
                ? "刻:"
                : "时:") + chart.xunShou);
        html = replaceJieqiNames(chart, html);

        //反吟/伏吟
        String qimenFanyinFuyin = fanyinLabel(html, chart);
        if (qimenFanyinFuyin != null && qimenFanyinFuyin.length() > 0) {
            qimenFanyinFuyin = "<span class=\"fuyin_fanyin\">" + qimenFanyinFuyin + "</span>";
            html = HtmlUtils.replaceComment(html, "QIMENPAN_FANYIN_FUYIN_HTML", qimenFanyinFuyin);
        }
        html = HtmlUtils.replaceComment(html, "MA_XING", chart.maXing);

        // QMCR...
        html = qmcrPlaceholders(chart, html);

        // Receives the span-wrapped label, or the empty value when none was built.
        html = HtmlUtils.replaceComment(html, "QIMENCHUANREN_HEADER_HTML", qimenFanyinFuyin);

        // 九宫格
        html = HtmlUtils.replaceComment(html, "QIMENPAN_JIUGONGGE_HTML", palaceTableHtml(calendar, chart, 0));
        // The remark comes from the static KeLiRepository.draft rather than the arguments, and a
        // null remark yields an empty string.
        String remarkHtml = KeLiRepository.draft.remark;
        remarkHtml = remarkHtml != null
                ? TextFormatter.format(remarkHtml, true)
                : "";
        html = HtmlUtils.replaceComment(html, "REMARK_HTML", remarkHtml);

        html = HtmlUtils.replaceComment(html, "YXHD_HTML", yxhdHtml(calendar, yxhd));
        return html;
    }

    /**
     * Concatenates one table per chart, numbered from 1, so each gets a titled section and plain
     * border cells; an empty array gives an empty string.
     */
    private static String yxhdHtml(CalendarDate calendar, Chart[] charts) {
        String s = "";
        for (int i = 0; i < charts.length; ++i) {
            s += palaceTableHtml(calendar, charts[i], i + 1);
        }
        return s;
    }

    /**
     * Writes the six ChuanRen header fields; isDayGui picks the day or night label, and the others
     * are copied unchanged.
     */
    private static String qmcrPlaceholders(Chart chart, String html)
    {
        html = HtmlUtils.replaceComment(html, "QMCR_YUEJIANG", chart.yueJiang);
        html = HtmlUtils.replaceComment(html, "QMCR_GUIREN_TYPE", chart.isDayGui ? "昼贵" : "夜贵");
        html = HtmlUtils.replaceComment(html, "QMCR_TIANSANMEN", chart.tianSanMen);
        html = HtmlUtils.replaceComment(html, "QMCR_DISIHU", chart.diSiHu);
        html = HtmlUtils.replaceComment(html, "QMCR_DISIMEN", chart.diSiMen);
        html = HtmlUtils.replaceComment(html, "QMCR_TIANMA", chart.tianMa);
        return html;
    }

    /**
     * In ChuanRen mode on the main grid, gongNo must be 1–12 because it indexes the
     * twelve-character string and liuRenCells. Mode 0 puts shenJiang on top and yinGan at the
     * bottom, mode 1 reverses that, and mode 2 stacks for side cells. Otherwise only yingan, or a
     * full-width space when it is null, is written.
     */
    private static void appendPalaceCell(StringBuilder html, Chart chart, int gongNo, String yingan, int yxhdIndex, int mode)
    {
        // ChuanRen content appears only in the main grid; a table with a positive yxhdIndex falls
        // through to plain yingan text even in ChuanRen mode.
        boolean showChuanRen = chart.isChuanRen && yxhdIndex <= 0;
        if (showChuanRen)
        {
            String shenJiang = null;
            String yinGan = null;
            String tianMen = null;
            String diHu = "";

            // Example: gongNo 1 gives 子 and gongNo 12 gives 亥, the character at gongNo - 1.
            String _yin_gan = "子丑寅卯辰巳午未申酉戌亥";
            yinGan = "<p class=\"yin_gan\">" + _yin_gan.charAt(gongNo - 1) + "</p>";
            String yinGan2 = "<span class=\"yin_gan\">" + _yin_gan.charAt(gongNo - 1) + "</span>";

            // yueJiangIndex selects a monthGenerals entry, and only its first character is shown.
            String zhi = PillarChart.monthGenerals[chart.liuRenCells[gongNo - 1].yueJiangIndex];
            tianMen = "<p class=\"tian_men\">" + zhi.charAt(0) + "</p>";
            String tianMen2 = "<span class=\"tian_men\">" + zhi.charAt(0) + "</span>";

            // The same liuRenCells entry also supplies jianXing and shenJiang. Each value is built
            // both as a block paragraph and as an inline span, so each mode can pick either form.
            LiuRenCell v = chart.liuRenCells[gongNo - 1];
            diHu = "<p class=\"di_hu\">" + v.jianXing + "</p>";
            String diHu2 = "<span class=\"di_hu\">" + v.jianXing + "</span>";
            shenJiang = "<p class=\"shen_jiang\">" + v.shenJiang + "</p>";
            String shenJiang2 = "<span class=\"shen_jiang\">" + v.shenJiang + "</span>";

            // In ChuanRen mode, a mode other than 0, 1 or 2 writes nothing into the cell.
            if (mode == 0)
            {
                // 上排
                html.append(shenJiang);
                html.append("<p class=\"qmcr_cell_field\">" + tianMen2 + "　" + diHu2 + "</p>");
                html.append(yinGan);
            }
            else if (mode == 1)
            {
                // 下排
                html.append(yinGan);
                html.append("<p class=\"qmcr_cell_field\">" + tianMen2 + "　" + diHu2 + "</p>");
                html.append(shenJiang);
            }
            else if (mode == 2)
            {
                // 左右两侧
                html.append(tianMen);
                // Side cells numbered 3, 4 or 5 put shenJiang before yinGan; other numbers, such
                // as the right-side 9, 10 and 11, reverse the order.
                if (gongNo == 3 || gongNo == 4 || gongNo == 5)
                {
                    html.append("<p>" + shenJiang2 + yinGan2 + "</p>");
                }
                else
                {
                    html.append("<p>" + yinGan2 + shenJiang2 + "</p>");
                }

                html.append(diHu);
            }
        }
        else
        {
            html.append(yingan != null
                    ? yingan
                    : "　");
        }
    }

    /**
     * Each call writes exactly one span whose class reflects the two flags, and with neither flag
     * set the span has no class attribute. Example: isColorXing true and isColorMu false gives
     * color_xing.
     */
    public static void appendColoredText(Chart chart, StringBuilder sb, String text, boolean isColorXing, boolean isColorMu)
    {
        sb.append("<span");
        String cls = null;
        if (isColorXing && isColorMu) {
            cls = "color_xingmu";
        }
        else if (isColorXing) {
            cls = "color_xing";
        }
        else if (isColorMu) {
            cls = "color_mu";
        }
        if (cls != null) {
            sb.append(" class=\"" + cls + "\"");
        }
        sb.append(">");
        sb.append(text);
        sb.append("</span>");
    }

    // <!-- QIMENPAN_JIEQI_NAMES -->
    private static String replaceJieqiNames(Chart chart, String html)
    {
    	 // i is 1 once julianDay is strictly past jieQiTimes[1], else 0. The span shown runs from
    	 // term i to term i + 1, so both arrays need three entries when i is 1. Example: a
    	 // julianDay between jieQiTimes[0] and jieQiTimes[1] shows names 0 to 1. Each time prints
    	 // as month-day hour:minute.
    	 int i = ((chart.julianDay > chart.jieQiTimes[1]) ? 1 : 0);
    	 String dt_begin =  chart.jieQiNames[i] ;
    	 DateTime dt_b = DateConverter.fromJulianDay(chart.jieQiTimes[i]);
    	 dt_begin+= "("+String.format("%02d-%02d %02d:%02d",dt_b.month,dt_b.day, dt_b.hour, dt_b.minute)+")";
    	 i++;
    	
    	 String dt_end= "" ;
    	 dt_end =  chart.jieQiNames[i] ;
    	 dt_b = DateConverter.fromJulianDay(chart.jieQiTimes[i]);
    	 dt_end+= "("+String.format("%02d-%02d %02d:%02d",dt_b.month,dt_b.day, dt_b.hour, dt_b.minute)+")";
        return HtmlUtils.replaceComment(html, "QIMENPAN_JIEQI_NAMES", dt_begin + "～"+ dt_end);
    }
}
