/*
 * Builds the HTML for a step-by-step walkthrough of how a chart is laid out, using data already
 * computed in a Chart and a CalendarDate. buildIndexPage splices step 1 into an index template.
 * buildStepPage loads the per-step template, wraps the step's analysis in a result div (except
 * step 3), then adds an ad block and prev/next buttons. Each append helper takes the HTML built so
 * far and returns it extended with explanatory text and, for most steps, a 3x3 palace table. The
 * tables walk PalaceTables.palaceGrid and leave palace 5 blank, and the helpers only read the
 * chart. The current pillar is pillars[4] when isKe is set and pillars[3] otherwise, and palace 5
 * is folded to palace 2 in several places.
 */
package app.almanac.chart;

import calendar.lunar.ChineseStrings;
import calendar.lunar.DateConverter;
import calendar.lunar.model.DateTime;

import app.util.AppHelper;
import app.util.HtmlUtils;
import app.util.PrefsStore;
import app.divination.data.DoorUtil;
import app.divination.data.PalaceTables;
import app.divination.data.StarCalc;
import app.divination.data.StemIndex;
import app.divination.model.CalendarDate;
import app.divination.model.Chart;
import app.divination.model.PalaceCell;
import app.divination.model.Pillar;

/**
 * 奇门排盘教学页面的生成
 *
 * <p>读取 teaching_steps/*.html 中各步骤的HTML模版，
 * 并根据当前排盘数据动态插入各步骤的文字说明和排盘结果表格。
 *
 * <p>输出：HTML 字符串。
 */
public class TeachingPage {

    /**
     * Renders step 1 into the index page. The index template must contain the step_body opening
     * div, and the step HTML is inserted immediately after that tag, so it becomes the first
     * content inside the div.
     */
    public static String buildIndexPage(CalendarDate calendar, Chart chart) {
        String indexHtml = HtmlUtils.readAssetHtml("teaching_index.html", false);
        // The total is fixed at 11 here, so step 1 always gets a 下一步 button rather than 完成.
        String stepHtml = buildStepPage(calendar, chart, 1, 11);
        String marker = "<div class=\"step_body\">";
        int insertPos = indexHtml.indexOf(marker) + marker.length();
        return indexHtml.substring(0, insertPos) + stepHtml + indexHtml.substring(insertPos);
    }

    /**
     * Assembles one step page in a fixed order: template, analysis section, ad block, navigation.
     * Steps 1, 2 and 4 to 11 each have a dedicated helper. Step 3 gets only the template, ad and
     * buttons. Any other step number gets an empty result wrapper holding just its title line.
     */
    public static String buildStepPage(CalendarDate calendar, Chart chart, int step, int totalSteps) {
        String html = HtmlUtils.readAssetHtml("teaching_steps/" + step + ".html", false);
        // Step 3 has no analysis helper, so it also gets no wrapper. The closing div below tests
        // the same condition, which keeps the markup balanced.
        if (step != 3) {
            html += "<div class=\"step_paipan_result\">";
            html += "<p class=\"step_paipan_result_title\">本步分析：</p>";
        }

        // There is no default branch, so an unlisted step appends nothing between the wrapper's
        // open and close.
        switch (step) {
            case 1:
                html = appendChartInfo(calendar, chart, html);
                break;
            case 2:
                html = appendYinYangRule(calendar, chart, html);
                break;
            case 4:
                html = appendPalaceLayout(calendar, chart, html);
                break;
            case 5:
                html = appendPillarInfo(calendar, chart, html);
                break;
            case 6:
                html = appendTianPanTable(calendar, chart, html);
                break;
            case 7:
                html = appendNineStarsTable(calendar, chart, html);
                break;
            case 8:
                html = appendGodPanTable(calendar, chart, html);
                break;
            case 9:
                html = appendDoorValueRule(calendar, chart, html);
                break;
            case 10:
                html = appendSpecialRuleTable(calendar, chart, html);
                break;
            case 11:
                html = appendVoidAndHorseStars(calendar, chart, html);
                break;
        }

        if (step != 3) {
            html += "</div>";
        }

        // Passing false selects the plain ad_view class without the extra margin class.
        html += buildAdBlock(false);

        // The previous button is emitted on every step, including step 1. Only the second button
        // changes.
        html += "<div class=\"navigate_panel\">";
        html += "<span onclick=\"prevButtonOnClick(this,arguments[0])\" class=\"button\">上一步</span>";

        html += "<span class=\"button blue_button\" ";
        // On the last step the blue button calls closeWindow and reads 完成. Every earlier step
        // calls nextButtonOnClick instead.
        if (step == totalSteps) {
            html += "onclick=\"closeWindow(this,arguments[0])\">完成";
        } else {
            html += "onclick=\"nextButtonOnClick(this,arguments[0])\">下一步";
        }
        html += "</span></div>";

        return html;
    }

    /**
     * Step 1 content: an optional ke-chart notice, an optional name and true-solar-time line, the
     * Gregorian date, and a two-row ganzhi grid with the current pillar's void. isKe drives the
     * notice and the choice of pillar for the void text. panType drives whether a ke column is
     * added to the grid.
     */
    private static String appendChartInfo(CalendarDate calendar, Chart chart, String html) {
        boolean isKe = chart.isKe;
        if (isKe) {
            html += "<p>由于你选择的是<span class=\"span_bold\">刻盘排盘</span>，所以要显示<span class=\"warn_red\">刻柱</span>及<span class=\"span_bold\">刻柱旬空</span>。</p>";
        }

        String personInfo = null;
        // The person line appears only when name is non-blank. gender 0 prints 男 and any
        // other value prints 女.
        if (AppHelper.isNonBlank(calendar.name)) {
            personInfo = "<label>课名：</label>" + calendar.name + " "
                    + (calendar.gender == 0 ? "男" : "女");
        }

        String trueTimeInfo = null;
        // Only trueSunTime equal to 1 shows the line. It prints elements 1 to 5 of dateParts as
        // MM-DD HH:MM:SS, and element 0 is not printed.
        if (calendar.trueSunTime == 1) {
            int[] t = chart.dateParts;
            trueTimeInfo = String.format("<label>真太阳时：</label>%02d-%02d %02d:%02d:%02d",
                    t[1], t[2], t[3], t[4], t[5]);
        }

        // The line is written only if at least one part exists. A full-width space separates the
        // two parts when both are present.
        if (personInfo != null || trueTimeInfo != null) {
            html += "<p>";
            if (personInfo != null) html += personInfo;
            if (trueTimeInfo != null) {
                if (personInfo != null) html += "　";
                html += trueTimeInfo;
            }
            html += "</p>";
        }

        html += "<p><label>公历：</label>" + calendar.toDisplayString();
        // The late-zi marker follows the date directly, before the (刻盘)/(时盘) tag.
        if (chart.lateZi) {
            html += "<span class=\"warn_red\">[夜子时]</span>";
        }
        // 排盘类型为1或3时是刻盘，显示刻柱
        boolean keChart = chart.panType == 1 || chart.panType == 3;
        html += (keChart ? "(刻盘)" : "(时盘)");
        html += "</p>";

        // The first row takes character 0 of each ganzhi string, i.e. the stems of year, month,
        // day and hour. The second row below takes character 1, the branches. Each string
        // therefore needs at least two characters.
        html += "<p><label>干支：</label>"
                + chart.yearGanzhi.charAt(0)
                + "　 " + chart.monthGanzhi.charAt(0)
                + "　 " + chart.dayGanzhi.charAt(0)
                + "　 " + chart.hourGz.charAt(0);

        if (keChart) {
            // The ke stem is shown in red so it stands apart from the four standard pillars.
            html += "　 <span class=\"warn_red\">" + chart.keGz.charAt(0) + "</span>";
        }

        // The second row begins with three full-width spaces so the branches line up under the
        // stems, which follow the 干支： label.
        html += "</p><p>　　　" + chart.yearGanzhi.charAt(1)
                + "　 " + chart.monthGanzhi.charAt(1)
                + "　 " + chart.dayGanzhi.charAt(1)
                + "　 " + chart.hourGz.charAt(1);

        if (keChart) {
            html += "　 <span class=\"warn_red\">" + chart.keGz.charAt(1) + "</span>";
        }

        // Pillar 4 is the ke pillar and pillar 3 the hour pillar. When isKe is set, pillars needs
        // five entries; xunKong holds the void text.
        String xunKong = chart.pillars[isKe ? 4 : 3].xunKong;
        html += "(" + xunKong + "空)</p>";

        return html;
    }

    /**
     * Returns a fixed image block. small adds the ad_view_margin class, and the only call shown
     * passes false.
     */
    private static String buildAdBlock(boolean small) {
        String cls = small ? "ad_view ad_view_margin" : "ad_view";
        return "<div class=\"" + cls + "\"><img src=\"image/ad_image.png\"/></div>";
    }

    /**
     * Step 2 explains the yin/yang choice and the ju number. For manual charts it states the
     * chosen ju and returns early, skipping the solar-term dates and the arithmetic.
     */
    private static String appendYinYangRule(CalendarDate calendar, Chart chart, String html) {
        if (chart.manual) {
            // The ju numeral comes from ChineseStrings.numbers[juNumber], so juNumber must be a
            // valid index into that array.
            html += "由于你选择的是<span class=\"warn_red\">自选阴阳遁局</span>，所以上述规则无效，用局为<span class=\"span_bold\">"
                    + (chart.yangDun ? "阳" : "阴") + "遁" + ChineseStrings.numbers[chart.juNumber] + "局</span>。";
            return html;
        }

        // Branch indices are zero-based, so adding 1 turns them into ordinals 1 to 12. Month and
        // day come from lunarFields[1] and lunarFields[2] unchanged.
        int yearSeq = chart.yearBranch + 1;
        int monthNum = calendar.lunarFields[1];
        int dayNum = calendar.lunarFields[2];
        int hourSeq = chart.hourBranch + 1;
        int kePos = chart.minuteBranch + 1;
        int totalNum = yearSeq + monthNum + dayNum + hourSeq;
        // The ke branch ordinal joins the sum only for ke charts, matching the extra +kePos
        // printed in the formula below.
        if (chart.isKe) {
            totalNum += kePos;
        }

        html += "<p>1、定阴局、阳局</p>";
        html += "当前节气时间：<br/>";

        // Chooses which pair of consecutive solar terms to print. If julianDay is after
        // jieQiTimes[1], entries 1 and 2 are shown; otherwise entries 0 and 1 are shown.
        // jieQiTimes and jieQiNames therefore need three entries whenever the later pair is
        // chosen.
        int jqIdx;
        if (chart.julianDay > chart.jieQiTimes[1]) {
            jqIdx = 1;
        } else {
            jqIdx = 0;
        }

        // fromJulianDay returns a calendar date-time. The seconds field is cast to int, which
        // truncates any fraction.
        DateTime dt1 = DateConverter.fromJulianDay(chart.jieQiTimes[jqIdx]);
        String t1 = String.format("%d-%02d-%02d %02d:%02d:%02d",
                dt1.year, dt1.month, dt1.day, dt1.hour, dt1.minute, (int) dt1.second);
        html += "<p><label>" + chart.jieQiNames[jqIdx] + "：</label>" + t1 + "</p>";

        // Moves to the following term so the second line shows the term after the first one.
        jqIdx++;
        DateTime dt2 = DateConverter.fromJulianDay(chart.jieQiTimes[jqIdx]);
        String t2 = String.format("%d-%02d-%02d %02d:%02d:%02d",
                dt2.year, dt2.month, dt2.day, dt2.hour, dt2.minute, (int) dt2.second);
        html += "<p><label>" + chart.jieQiNames[jqIdx] + "：</label>" + t2 + "</p>";

        html += "<p>当前在<span class=\"span_bold\">" + chart.dunName + "</span>，所以使用<span class=\"span_bold\">"
                + (chart.yangDun ? "阳" : "阴") + "遁局</span>。";

        html += "<p>2、确定局数</p>";

        html += "<p>年支<span class=\"span_bold\">" + chart.yearGanzhi.charAt(1)
                + "</span>序号为<span class=\"span_bold\">" + yearSeq + "</span>";
        html += "，农历月数<span class=\"span_bold\">" + monthNum + "</span>";
        html += "，农历日数<span class=\"span_bold\">" + dayNum + "</span>";
        html += "，时支<span class=\"span_bold\">" + chart.hourGz.charAt(1)
                + "</span>序号为<span class=\"span_bold\">" + hourSeq + "</span>";

        if (chart.isKe) {
            html += "，刻支<span class=\"span_bold\">" + chart.keGz.charAt(1)
                    + "</span>序号为<span class=\"span_bold\">" + kePos + "</span>";
        }
        html += "。</p>";

        // Example: year ordinal 1, month 3, day 15, hour ordinal 7 prints 1+3+15+7=26, and 26 % 9
        // gives remainder 8. The stated ju is read from chart.juNumber, not from this remainder.
        html += "<p>因为，" + String.format("%d+%d+%d+%d", yearSeq, monthNum, dayNum, hourSeq);
        if (chart.isKe) {
            html += "+" + kePos;
        }
        int mod = totalNum % 9;
        html += "=" + totalNum + "，除以9的余数是" + mod;
        // A sum divisible by 9, such as 27, gives remainder 0. The red note tells the reader that
        // a zero remainder counts as 9.
        if (mod == 0) {
            html += "，<span class=\"warn_red\">除尽则余9</span>";
        }
        html += "，所以用局为<span class=\"span_bold\">"
                + (chart.yangDun ? "阳" : "阴") + "遁" + ChineseStrings.numbers[chart.juNumber] + "局</span>。";

        html += "</p>";
        return html;
    }

    /**
     * Step 4 lays the nine stems 戊己庚辛壬癸丁丙乙 onto the earth plate, starting at palace juNumber. The
     * palace steps forward for yang and backward for yin. Example: yang ju 3 gives 戊3 己4 庚5 辛6 壬7
     * 癸8 丁9 丙1 乙2. Yin ju 3 gives 戊3 己2 庚1 辛9 壬8 癸7 丁6 丙5 乙4. juNumber must be 1 to 9 for the wrap
     * checks to work.
     */
    private static String appendPalaceLayout(CalendarDate calendar, Chart chart, String html) {
        String juNum = ChineseStrings.numbers[chart.juNumber];
        html += "<p>上一步得出" + (chart.yangDun ? "阳" : "阴") + "遁" + juNum + "局，所以天干";

        int gongPos = chart.juNumber;
        String stems = "戊己庚辛壬癸丁丙乙";
        for (int i = 0; i < 9; i++) {
            if (i > 0) {
                html += "，";
            }
            char stem = stems.charAt(i);
            html += stem + "落" + ChineseStrings.numbers[gongPos] + "宫";
            // The note follows whichever stem lands on palace 5, because that palace's stem is
            // lodged with palace 2.
            if (gongPos == 5) {
                html += "(<span class=\"warn_red\">寄坤二宫</span>)";
            }
            // The wrap is checked right after each step, so gongPos stays within 1 to 9. Yang goes
            // 9 to 1, and yin goes 1 to 9.
            if (chart.yangDun) {
                gongPos++;
                if (gongPos == 10) {
                    gongPos = 1;
                }
            } else {
                gongPos--;
                if (gongPos == 0) {
                    gongPos = 9;
                }
            }
        }
        html += "。</p>";

        html += "<div class=\"table_section1\"><table class=\"pp_table\">";
        StringBuilder tbl = new StringBuilder();
        // Each grid row lists palace numbers in screen order. Palace 5 becomes an empty cell.
        // Every other cell shows a tag (first character of palaceNames at the inverse-order index,
        // plus the palace numeral) and the palace's earth stem from the chart.
        for (int[] palaceRow : PalaceTables.palaceGrid) {
            tbl.append("<tr>");
            for (int gongOrd : palaceRow) {
                if (gongOrd == 5) {
                    tbl.append("<td></td>");
                    continue;
                }
                PalaceCell gong = chart.palaces[gongOrd];
                tbl.append("<td>");
                int gongIdx = PalaceTables.inversePalaceOrder[gongOrd];
                tbl.append("<p class=\"gong_wei_tag\">" + PalaceTables.palaceNames[gongIdx].charAt(0)
                        + ChineseStrings.numbers[gongOrd] + "</p>");

                // This blank line reserves the row that later steps fill with the heaven stem and
                // star, so the cell keeps the same height across steps.
                tbl.append("<p>　　　　</p>");
                tbl.append(gong.earthStem);
                // A one-character stem is padded with a full-width space so the cell is as wide as
                // one holding a two-character stem.
                if (gong.earthStem.length() == 1) {
                    tbl.append("　");
                }
                tbl.append("　　</td>");
            }
            tbl.append("</tr>");
        }
        html += tbl.toString();
        html += "</table><p align=\"center\">(地盘写在宫内左下角)</p></div>";

        return html;
    }

    /**
     * Step 5 names the current pillar, its xun and its xun-shou. substring(0, 2) is the xun name,
     * and the full xunShou string follows it. Elsewhere charAt(2) is read from xunShou, so the
     * string has at least three characters.
     */
    private static String appendPillarInfo(CalendarDate calendar, Chart chart, String html) {
        boolean isKe = chart.isKe;
        String posName = isKe ? "刻" : "时";
        Pillar hourPillar = chart.pillars[isKe ? 4 : 3];
        String hourGz = hourPillar.ganZhi;
        html += "<p>本课是<span class=\"span_bold\">" + posName + "盘</span>。" + posName + "柱<span class=\"span_bold\">"
                + hourGz + "</span>属于<span class=\"span_bold\">"
                + chart.xunShou.substring(0, 2) + "</span>旬，";
        html += "所以<span class=\"span_bold\">" + posName + "柱旬首" + chart.xunShou + "</span>。";
        html += "</p>";
        return html;
    }

    /**
     * Step 6 states where the xun-shou stem sits and which star and door are the duty ones, then
     * draws the table. Each cell shows the star and door from the static title tables, indexed by
     * that palace's inverse-order index, together with the chart's earth stem.
     */
    private static String appendTianPanTable(CalendarDate calendar, Chart chart, String html) {
        int xunPos = chart.xunShouPalace;
        boolean useSierKe = (xunPos == 5);

        html += "<p>旬首<span class=\"span_bold\">" + chart.xunShou + "</span>，天干<span class=\"span_bold\">"
                + chart.xunShou.charAt(2) + "</span>落" + ChineseStrings.numbers[xunPos] + "宫";
        // The text keeps the real palace number (五), but xunPos is then reset to 2 so that palace
        // 2 receives the luo_gong highlight.
        if (useSierKe) {
            html += "(<span class=\"warn_red\">取坤二宫</span>)";
            xunPos = 2;
        }
        // One zhiFuIndex selects both the duty star title and the duty door title.
        html += "，对应的值符是<span class=\"span_bold\">" + StarCalc.starTitles[chart.zhiFuIndex] + "</span>，";
        html += "值使是<span class=\"span_bold\">" + DoorUtil.doorTitles[chart.zhiFuIndex] + "</span>。";
        html += "</p>";

        html += "<div class=\"table_section1\"><table class=\"pp_table\">";
        StringBuilder tbl = new StringBuilder();
        for (int[] palaceRow : PalaceTables.palaceGrid) {
            tbl.append("<tr>");
            for (int gongOrd : palaceRow) {
                if (gongOrd == 5) {
                    tbl.append("<td></td>");
                    continue;
                }
                boolean isLuoGong = gongOrd == xunPos;
                PalaceCell gong = chart.palaces[gongOrd];
                tbl.append(isLuoGong ? "<td class=\"luo_gong\">" : "<td>");
                int gongIdx = PalaceTables.inversePalaceOrder[gongOrd];
                tbl.append("<p class=\"gong_wei_tag\">" + PalaceTables.palaceNames[gongIdx].charAt(0)
                        + ChineseStrings.numbers[gongOrd] + "</p>");

                tbl.append("<p>　　");

                // When the xun-shou palace is 5, the cell whose inverse index is 5 shows
                // starTitles[8] instead of its own entry. Only the first two characters of each
                // star title fit in the cell.
                int starIdx = gongIdx;
                if (gongIdx == 5 && useSierKe) {
                    starIdx = 8;
                }
                tbl.append(StarCalc.starTitles[starIdx].substring(0, 2));
                tbl.append("</p>");

                tbl.append("<p>");
                tbl.append(gong.earthStem);
                if (gong.earthStem.length() == 1) {
                    tbl.append("　");
                }
                tbl.append(DoorUtil.doorTitles[gongIdx]);
                tbl.append("</p>");

                tbl.append("</td>");
            }
            tbl.append("</tr>");
        }
        html += tbl.toString();
        html += "</table></div>";

        return html;
    }

    /**
     * Step 7 explains the heaven plate and the nine stars. The highlighted palace is the current
     * stem's palace, folded from 5 to 2. The text uses the unfolded shiGanPalace, so a stem in
     * palace 5 is named as palace 5 and given the (转坤二宫) note.
     */
    private static String appendNineStarsTable(CalendarDate calendar, Chart chart, String html) {
        int shiGanPos = chart.shiGanPalace;
        boolean useSierKe = (shiGanPos == 5);
        if (useSierKe) {
            shiGanPos = 2;
        }

        html += "<p>旬首：<span class=\"span_bold\">" + chart.xunShou + "</span>　";
        html += "值符：<span class=\"span_bold\">" + StarCalc.starTitles[chart.zhiFuIndex] + "</span>　";

        String shiGanType = chart.isKe ? "刻干" : "时干";
        // The stem is read from the current pillar's stem field. When it is 甲, the note below
        // tells the reader to use the xun-shou's third character instead.
        String shiGanChar = chart.pillars[chart.isKe ? 4 : 3].stem;
        html += shiGanType + "：<span class=\"span_bold\">" + shiGanChar + "</span>";
        html += "</p>";

        if ("甲".equals(shiGanChar)) {
            html += "<p>注意：" + shiGanType + "为<span class=\"warn_red\">甲</span>，要转为<span class=\"warn_red\">旬首"
                    + chart.xunShou.charAt(2) + "</span>看！</p>";
        }

        // Builds the label from the unfolded palace, so inversePalaceOrder must also hold an entry
        // for palace 5.
        String shiGanKongWei = PalaceTables.palaceNames[PalaceTables.inversePalaceOrder[chart.shiGanPalace]].charAt(0)
                + ChineseStrings.numbers[chart.shiGanPalace] + "宫";

        html += "<p>1、排天盘：</p>";
        html += "<p>" + shiGanType + "<span class=\"span_bold\">" + shiGanChar + "</span>落<span class=\"span_bold\">"
                + shiGanKongWei + "</span>";

        if (chart.shiGanPalace == 5) {
            html += "<span class=\"warn_red\">（转坤二宫）</span>";
        }

        html += "，就将旬首<span class=\"span_bold\">" + chart.xunShou.charAt(2)
                + "</span>放在<span class=\"span_bold\">地盘上面</span>组成天盘，然后将地盘的其它三奇六仪按顺序排布到天盘上。</p>";

        html += "<p>2、排九星</p>";
        html += "<p>九星不分阴遁、阳遁，一律按照九宫顺时针排列，将九星放在与天盘同一行的右侧。</p>";

        html += "<p>首先将值符<span class=\"span_bold\">" + StarCalc.starTitles[chart.zhiFuIndex] + "</span>";
        // The substitute-star note is shown only when the xun-shou sits in palace 5 and the 天禽
        // preference is off. The preference is read through AppHelper.context at render time.
        if (chart.xunShouPalace == 5 && !PrefsStore.isShowTianqinStar(AppHelper.context)) {
            html += "（<span class=\"warn_red\">用" + StarCalc.starTitles[5] + "代替</span>）";
        }
        html += "放在" + shiGanType + "落宫<span class=\"span_bold\">" + shiGanKongWei + "</span>上，";
        html += "然后依次排布其余各星。</span></p>";

        html += "<div class=\"table_section1\"><table class=\"pp_table\">";
        StringBuilder tbl = new StringBuilder();
        for (int[] palaceRow : PalaceTables.palaceGrid) {
            tbl.append("<tr>");
            for (int gongOrd : palaceRow) {
                if (gongOrd == 5) {
                    tbl.append("<td></td>");
                    continue;
                }
                boolean isLuoGong = gongOrd == shiGanPos;
                PalaceCell gong = chart.palaces[gongOrd];

                tbl.append(isLuoGong ? "<td class=\"luo_gong\">" : "<td>");
                int gongIdx = PalaceTables.inversePalaceOrder[gongOrd];
                tbl.append("<p class=\"gong_wei_tag\">" + PalaceTables.palaceNames[gongIdx].charAt(0)
                        + ChineseStrings.numbers[gongOrd] + "</p>");

                // Each cell now has two lines: the heaven stem with the star, then the earth stem.
                // Both stems are padded the same way so the columns line up.
                tbl.append("<p>");
                tbl.append(gong.heavenStem);
                if (gong.heavenStem.length() == 1) {
                    tbl.append("　");
                }
                tbl.append("　" + gong.star);
                tbl.append("</p>");

                tbl.append("<p>");
                tbl.append(gong.earthStem);
                if (gong.earthStem.length() == 1) {
                    tbl.append("　");
                }
                tbl.append("　　</p>");

                tbl.append("</td>");
            }
            tbl.append("</tr>");
        }
        html += tbl.toString();
        html += "</table></div>";

        return html;
    }

    /**
     * Step 8 adds the eight-god plate. The header and the 甲 note repeat step 7's logic. The
     * direction word is 顺 for yang and 逆 for yin, and each cell gains a god line above the star
     * line.
     */
    private static String appendGodPanTable(CalendarDate calendar, Chart chart, String html) {
        int shiGanPos = chart.shiGanPalace;
        boolean useSierKe = (shiGanPos == 5);
        if (useSierKe) {
            shiGanPos = 2;
        }

        html += "<p>旬首：<span class=\"span_bold\">" + chart.xunShou + "</span>　";
        String zhiFuName = StarCalc.starTitles[chart.zhiFuIndex];
        html += "值符：<span class=\"span_bold\">" + zhiFuName + "</span>　";

        String shiGanType = chart.isKe ? "刻干" : "时干";
        String shiGanChar = chart.pillars[chart.isKe ? 4 : 3].stem;
        html += shiGanType + "：<span class=\"span_bold\">" + shiGanChar + "</span>";
        html += "</p>";

        if ("甲".equals(shiGanChar)) {
            html += "<p>注意：" + shiGanType + "为<span class=\"warn_red\">甲</span>，要转为<span class=\"warn_red\">旬首"
                    + chart.xunShou.charAt(2) + "</span>看！</p>";
        }

        // As in step 7, the palace label uses the unfolded shiGanPalace. Only the highlight uses
        // the folded shiGanPos.
        String zhiFuKongWei = PalaceTables.palaceNames[PalaceTables.inversePalaceOrder[chart.shiGanPalace]].charAt(0)
                + ChineseStrings.numbers[chart.shiGanPalace] + "宫";

        html += "<p>值符随<span class=\"span_bold\">" + zhiFuName + "</span>落在" + zhiFuKongWei
                + "，放在<span class=\"span_bold\">天盘上面</span>组成神盘，然后将其余八神按<span class=\"span_bold\">"
                + (chart.yangDun ? "顺" : "逆") + "时针</span>顺序依次排布到神盘上。</p>";

        html += "<div class=\"table_section1\"><table class=\"pp_table\">";
        StringBuilder tbl = new StringBuilder();
        for (int[] palaceRow : PalaceTables.palaceGrid) {
            tbl.append("<tr>");
            for (int gongOrd : palaceRow) {
                if (gongOrd == 5) {
                    tbl.append("<td></td>");
                    continue;
                }
                // Highlights the folded stem palace, so a stem in palace 5 lights up palace 2.
                boolean isLuoGong = gongOrd == shiGanPos;
                PalaceCell gong = chart.palaces[gongOrd];
                tbl.append(isLuoGong ? "<td class=\"luo_gong\">" : "<td>");
                int gongIdx = PalaceTables.inversePalaceOrder[gongOrd];
                tbl.append("<p class=\"gong_wei_tag\">" + PalaceTables.palaceNames[gongIdx].charAt(0)
                        + ChineseStrings.numbers[gongOrd] + "</p>");

                tbl.append("<p>");
                tbl.append(gong.god);
                tbl.append("</p>");

                tbl.append("<p>");
                tbl.append(gong.heavenStem);
                if (gong.heavenStem.length() == 1) {
                    tbl.append("　");
                }
                tbl.append("　" + gong.star);
                tbl.append("</p>");

                tbl.append("<p>");
                tbl.append(gong.earthStem);
                if (gong.earthStem.length() == 1) {
                    tbl.append("　");
                }
                tbl.append("　　</p>");
                tbl.append("</td>");
            }
            tbl.append("</tr>");
        }
        html += tbl.toString();
        html += "</table></div>";

        return html;
    }

    /**
     * Step 9 derives the duty door's palace with the quick formula, lists where the other seven
     * doors fall, and draws the table with doors added after the earth stems.
     */
    private static String appendDoorValueRule(CalendarDate calendar, Chart chart, String html) {
        int zhiShiPos = chart.zhiShiPalace;
        if (zhiShiPos == 5) {
            zhiShiPos = 2;
        }

        String shiGanType = chart.isKe ? "刻干" : "时干";
        String shiGanChar = chart.pillars[chart.isKe ? 4 : 3].stem;

        html += "<p>1、先计算值使门落宫</p>";
        html += "<p>本课旬首落宫数：<span class=\"span_bold\">" + chart.xunShouPalace + "</span>，";

        // The door palace is the xun-shou palace plus (yang) or minus (yin) the stem ordinal,
        // minus one (yang) or plus one (yin), taken mod 9. Example: yang, palace 6, ordinal 4 gives 6+4-1=9, remainder 0,
        // which is shown as 9.
        int mod = 0;
        int xunStart = chart.xunShouPalace;
        // stemOrdinal maps the current stem character to the number used in the formula. Only the
        // first character of the stem string is passed.
        int stemSeq = StemIndex.stemOrdinal(shiGanChar.charAt(0));
        if (chart.yangDun) {
            mod = xunStart + stemSeq;
        } else {
            mod = xunStart - stemSeq;
        }
        mod = chart.yangDun ? mod - 1 : mod + 1;

        html += shiGanType + "<span class=\"span_bold\">" + shiGanChar
                + "</span>序号：<span class=\"span_bold\">" + stemSeq;

        html += "</span>，按" + (chart.yangDun ? "阳" : "阴") + "遁快捷公式计算：";
        // This prints the value before reduction, so the reader sees the raw sum next to the
        // remainder printed after the % below.
        html += chart.xunShouPalace + (chart.yangDun ? "+" : "-") + stemSeq + (chart.yangDun ? "-1=" : "+1=") + mod + "，除以9得余数";

        // Java's % keeps the sign of the dividend, so a yin-dun result can be negative here; the
        // branches below fold 0 to 9 and negatives into 1..8. Example: yin, xunShouPalace 2, stem
        // ordinal 5 gives 2-5+1=-2, so -2+9=7.
        mod = mod % 9;
        html += mod + "，";

        if (mod == 0) {
            html += "等于0则为9，";
            mod = 9;
        } else if (mod < 0) {
            html += "小于0加9，得" + (9 + mod) + "，";
            mod = 9 + mod;
        }

        // A result of 5 is moved to palace 2 before the palace name is built, so the name and ring
        // index below never refer to the center palace.
        if (mod == 5) {
            html += "落中五宫，需寄到坤2宫，";
            mod = 2;
        }

        String zhiShiKongWei = PalaceTables.palaceNames[PalaceTables.inversePalaceOrder[mod]].charAt(0)
                + ChineseStrings.numbers[mod] + "宫";

        html += "所以值使门落<span class=\"span_bold\">" + zhiShiKongWei + "</span>。</p>";

        html += "<p>2、顺时针排布八门</p>";
        html += "<p>将<span class=\"span_bold\">值使" + DoorUtil.doorTitles[chart.zhiFuIndex]
                + "</span>排布在<span class=\"span_bold\">" + zhiShiKongWei + "</span>，然后依次顺时针排布其余八门：";

        // Two ring positions advance together around an eight-slot ring (7 wraps to 0). kongWeiIdx
        // starts at the door's palace, and zhiFuWeiIdx starts at the xun-shou palace (5 folded to
        // 2). After each step, the door title at zhiFuWeiIdx is written against the palace at
        // kongWeiIdx. Seven steps cover the remaining doors.
        int kongWeiIdx = PalaceTables.inversePalaceOrder[mod];
        int zhiFuWeiIdx = PalaceTables.inversePalaceOrder[(chart.xunShouPalace == 5) ? 2 : chart.xunShouPalace];

        String pgy = "";
        for (int i = 0; i < 7; i++) {
            if (++kongWeiIdx == 8) {
                kongWeiIdx = 0;
            }
            if (++zhiFuWeiIdx == 8) {
                zhiFuWeiIdx = 0;
            }

            // palaceOrder turns a ring index back into a palace number, the inverse of
            // inversePalaceOrder, so that the numeral can be printed.
            int gongOrd = PalaceTables.palaceOrder[kongWeiIdx];
            String kwName = PalaceTables.palaceNames[kongWeiIdx].charAt(0) + ChineseStrings.numbers[gongOrd];
            pgy += "，<span class=\"span_bold\">" + DoorUtil.doorTitles[zhiFuWeiIdx] + "</span>落<span class=\"span_bold\">" + kwName + "</span>宫";
        }
        // The loop always runs seven times, so pgy is never empty. substring(1) drops the single
        // leading full-width comma.
        html += pgy.substring(1);

        html += "。</p>";

        html += "<div class=\"table_section1\"><table class=\"pp_table\">";
        StringBuilder tbl = new StringBuilder();
        for (int[] palaceRow : PalaceTables.palaceGrid) {
            tbl.append("<tr>");
            for (int gongOrd : palaceRow) {
                if (gongOrd == 5) {
                    tbl.append("<td></td>");
                    continue;
                }
                PalaceCell gong = chart.palaces[gongOrd];
                tbl.append("<td>");
                int gongIdx = PalaceTables.inversePalaceOrder[gongOrd];
                tbl.append("<p class=\"gong_wei_tag\">" + PalaceTables.palaceNames[gongIdx].charAt(0)
                        + ChineseStrings.numbers[gongOrd] + "</p>");

                tbl.append("<p>");
                tbl.append(gong.god);
                tbl.append("</p>");

                tbl.append("<p>");
                tbl.append(gong.heavenStem);
                if (gong.heavenStem.length() == 1) {
                    tbl.append("　");
                }
                tbl.append("　" + gong.star);
                tbl.append("</p>");

                tbl.append("<p>");
                tbl.append(gong.earthStem);
                if (gong.earthStem.length() == 1) {
                    tbl.append("　");
                }
                tbl.append("　");
                // The door is appended after the earth stem, so the bottom line of each cell reads
                // stem then door.
                tbl.append(gong.door);
                tbl.append("</p>");
                tbl.append("</td>");
            }
            tbl.append("</tr>");
        }
        html += tbl.toString();
        html += "</table></div>";

        return html;
    }

    /**
     * Step 10 explains the hidden stems. A normal chart rotates earth stems around the ring from
     * the stem palace to the door palace. A fu-yin chart instead lays the nine stems out from the
     * center in yang or yin order. Both cases end in a five-column table whose border cells show
     * each edge palace's stemLabel.
     */
    private static String appendSpecialRuleTable(CalendarDate calendar, Chart chart, String html) {
        String shiGanType = chart.isKe ? "刻干" : "时干";
        Pillar xShiKe = chart.pillars[chart.isKe ? 4 : 3];
        char shiChar = xShiKe.ganZhi.charAt(0);

        int zhiShiPos = chart.zhiShiPalace;
        String zhiShiKongWei = null;
        if (zhiShiPos == 5) {
            zhiShiPos = 2;
        }
        // The door palace is folded from 5 to 2 before its label is built. zhiShiPos is also used
        // later for the highlight and as the ring start.
        zhiShiKongWei = PalaceTables.palaceNames[PalaceTables.inversePalaceOrder[zhiShiPos]].charAt(0)
                + ChineseStrings.numbers[zhiShiPos] + "宫";

        html += "<p>课局：<span class=\"span_bold\">";
        html += chart.isFuYin ? "伏吟局" : "普通局";
        html += "</span>，值使门落：<span class=\"span_bold\">" + zhiShiKongWei + "</span>，";

        if (!chart.isFuYin) {
            html += shiGanType + "：<span class=\"span_bold\">" + shiChar + "</span>。</p>";

            int shiGanPos = chart.shiGanPalace;
            // The label is built before any folding, so a stem in palace 5 is named as palace 5
            // and the red note below adds the move to palace 2. The trailing </span> closes the
            // bold span opened on the preceding text.
            String gongWeiName = PalaceTables.palaceNames[PalaceTables.inversePalaceOrder[shiGanPos]].charAt(0)
                    + ChineseStrings.numbers[shiGanPos] + "宫</span>";

            html += "<p>①首先查找" + shiGanType + shiChar + "在地盘的落宫，也就是值符的落宫（旬首和值符随时干转）：<span class=\"span_bold\">";
            html += gongWeiName;

            if (shiGanPos == 5) {
                shiGanPos = 2;
                html += "<span class=\"warn_red\">落中宫，则转坤二宫</span>";
            }
            html += "。</p>";

            // Uses the folded shiGanPos, so a stem in palace 5 reads palace 2's earth stem.
            html += "<p>②然后将该宫的地盘干<span class=\"span_bold\">" + chart.palaces[shiGanPos].earthStem
                    + "</span>排在<span class=\"span_bold\">值使门落宫</span>（" + zhiShiKongWei
                    + "）的宫外做隐干。</p>";

            html += "<p>③最后按照地盘的三奇六仪顺序顺时针排列一圈即可：</p>";
            // The two ring indices advance in lockstep, as in step 9. On each step, the earth stem
            // of the palace at fromIdx is written as placed outside the palace at toIdx, giving
            // seven pairings after the starting one.
            int fromIdx = PalaceTables.inversePalaceOrder[shiGanPos];
            int toIdx = PalaceTables.inversePalaceOrder[zhiShiPos];

            String shengGan = "";
            for (int i = 0; i < 7; i++) {
                if (++fromIdx == 8) {
                    fromIdx = 0;
                }
                if (++toIdx == 8) {
                    toIdx = 0;
                }

                // Items are separated by ；, and a <br/> precedes items 2, 4 and 6. The seven items
                // therefore print as lines of 2, 2, 2 and 1.
                if (shengGan.length() > 0) {
                    shengGan += "；";
                }

                if (i > 0 && i % 2 == 0) {
                    shengGan += "<br/>";
                }

                int fromPos = PalaceTables.palaceOrder[fromIdx];
                int toPos = PalaceTables.palaceOrder[toIdx];

                shengGan += PalaceTables.palaceNames[fromIdx].charAt(0) + ChineseStrings.numbers[fromPos] + "宫<b>"
                        + chart.palaces[fromPos].earthStem + "</b>排在<b>"
                        + PalaceTables.palaceNames[toIdx].charAt(0) + ChineseStrings.numbers[toPos] + "</b>宫外";
            }
            html += "<p>" + shengGan + "。</p>";
        } else {
            // In the fu-yin case the starting stem is the xun-shou's third character. It is
            // replaced by palace 2's first earth-stem character when the stem palace is 5.
            char shiXunChar = chart.xunShou.charAt(2);
            html += shiGanType + "旬首：<span class=\"span_bold\">" + shiXunChar + "</span>。</p>";

            if (chart.shiGanPalace == 5) {
                shiXunChar = chart.palaces[2].earthStem.charAt(0);
                html += "<p>①值符落中五宫，所以取坤二宫的干" + shiXunChar + "入中宫。</p>";
            } else {
                html += "<p>①值符未落中五宫，所以取旬首" + shiXunChar + "入中宫。</p>";
            }

            html += "<p>②由于是" + (chart.yangDun ? "阳" : "阴") + "遁局，所以";
            int[] jiuGongOrder = null;
            if (chart.yangDun) {
                html += "顺";
                // Both sequences start at the center palace 5. Yang then counts upward and yin
                // downward, wrapping past 9 and 1.
                jiuGongOrder = new int[]{5, 6, 7, 8, 9, 1, 2, 3, 4};
            } else {
                html += "逆";
                jiuGongOrder = new int[]{5, 4, 3, 2, 1, 9, 8, 7, 6};
            }
            html += "排三奇六仪。";

            html += "<p>③排布三奇六仪放在宫外做隐干：</p>";

            // shiXunChar must be one of the nine stems in this sequence. indexOf would otherwise
            // return -1, and charAt(-1) would throw StringIndexOutOfBoundsException.
            int stemStart = "戊己庚辛壬癸丁丙乙".indexOf(shiXunChar);

            String gongStr = "";
            for (int i = 0; i < jiuGongOrder.length; i++) {
                int gongPos = jiuGongOrder[i];

                if (gongStr.length() > 0) {
                    gongStr += "；";
                }

                // Example for yang starting at 戊: 戊5 己6 庚7, then 辛8 壬9 癸1, then 丁2 丙3 乙4. A line
                // break is inserted every three items.
                if (i > 0 && i % 3 == 0) {
                    gongStr += "<br/>";
                }

                gongStr += "<b>" + "戊己庚辛壬癸丁丙乙".charAt(stemStart) + "</b>落<b>" + PalaceTables.palaceNames[PalaceTables.inversePalaceOrder[gongPos]].charAt(0)
                        + ChineseStrings.numbers[gongPos] + "</b>宫";
                stemStart++;
                if (stemStart == 9) {
                    stemStart = 0;
                }
            }

            html += "<p>" + gongStr + "。</p>";
            html += "<p>注意：落中五宫的干寄坤二宫，所以将干排在坤二宫外作为隐干。</p>";
        }

        // The table gains a border ring five columns wide. The top middle cell holds palace 9's
        // stemLabel, and the bottom middle holds palace 1's. Each grid row adds its first palace's
        // label on the left and its third on the right, and the corners stay empty. palaces must
        // be indexed by palace number up to 9.
        StringBuilder tbl = new StringBuilder();
        html += "<div class=\"table_section1\"><table class=\"pp_table\">";
        tbl.append("<tr>");
        tbl.append("<td class=\"yingan_td\"></td>");
        tbl.append("<td class=\"yingan_td\"></td>");
        tbl.append("<td class=\"yingan_td\">" + chart.palaces[9].stemLabel + "</td>");
        tbl.append("<td class=\"yingan_td\"></td>");
        tbl.append("<td class=\"yingan_td\"></td>");
        tbl.append("</tr>");
        for (int[] palaceRow : PalaceTables.palaceGrid) {
            tbl.append("<tr>");
            tbl.append("<td class=\"yingan_td td_right\">" + chart.palaces[palaceRow[0]].stemLabel + "</td>");
            for (int i = 0; i < palaceRow.length; i++) {
                int gongOrd = palaceRow[i];
                if (gongOrd == 5) {
                    tbl.append("<td></td>");
                    continue;
                }
                PalaceCell gong = chart.palaces[gongOrd];

                // The door palace, already folded from 5 to 2, gets the zhi_shi_men class on the
                // cell and an empty marker span after its door.
                boolean isLuoZhiShi = gongOrd == zhiShiPos;
                tbl.append(isLuoZhiShi ? "<td class=\"zhi_shi_men\">" : "<td>");
                int gongIdx = PalaceTables.inversePalaceOrder[gongOrd];
                tbl.append("<p class=\"gong_wei_tag\">" + PalaceTables.palaceNames[gongIdx].charAt(0)
                        + ChineseStrings.numbers[gongOrd] + "</p>");

                tbl.append("<p>");
                tbl.append(gong.god);
                tbl.append("</p>");

                tbl.append("<p>");
                tbl.append(gong.heavenStem);
                if (gong.heavenStem.length() == 1) {
                    tbl.append("　");
                }
                tbl.append("　" + gong.star);
                tbl.append("</p>");

                tbl.append("<p>");
                tbl.append(gong.earthStem);
                if (gong.earthStem.length() == 1) {
                    tbl.append("　");
                }
                tbl.append("　");
                tbl.append(gong.door);
                if (isLuoZhiShi) {
                    tbl.append("<span class=\"zhi_shi_men\"></span>");
                }
                tbl.append("</p></td>");
            }
            tbl.append("<td class=\"yingan_td td_left\">" + chart.palaces[palaceRow[2]].stemLabel + "</td>");
            tbl.append("</tr>");
        }
        tbl.append("<tr>").append("<td class=\"yingan_td\"></td>")
                .append("<td class=\"yingan_td\">").append("</td>")
                .append("<td class=\"yingan_td td_middle\">").append(chart.palaces[1].stemLabel).append("</td>")
                .append("<td class=\"yingan_td\">").append("</td>")
                .append("<td class=\"yingan_td\"></td>")
                .append("</tr>");
        html += tbl.toString();
        html += "</table></div>";

        return html;
    }

    /**
     * Step 11 lists the void palaces and the horse-star palace, then draws the full chart. The
     * cells mark void palaces with ◯ after the god, and the horse marker from QimenHtmlRenderer
     * appears in corner border cells.
     */
    private static String appendVoidAndHorseStars(CalendarDate calendar, Chart chart, String html) {
        boolean isKe = chart.isKe;
        String posName = isKe ? "刻" : "时";
        Pillar hourPillar = chart.pillars[isKe ? 4 : 3];
        String hourGz = hourPillar.ganZhi;

        html += "<p>1、查空亡</p>";

        html += "<p>本课" + posName + "柱<span class=\"span_bold\">" + hourGz + "</span>，属于<span class=\"span_bold\">"
                + chart.xunShou.substring(0, 2) + "</span>旬，<span class=\"span_bold\">"
                + hourPillar.xunKong + "空</span>。</p>";

        html += "<p>对应宫位：";
        String xunKongWei = "";
        // Visits palaces in palaceOrder and collects every one flagged isVoid, prefixing each with
        // 、.
        for (int gongOrd : PalaceTables.palaceOrder) {
            PalaceCell gong = chart.palaces[gongOrd];
            if (gong.isVoid) {
                int idx = PalaceTables.inversePalaceOrder[gongOrd];
                String gongWeiName = PalaceTables.palaceNames[idx].charAt(0) + ChineseStrings.numbers[gongOrd] + "宫";
                xunKongWei += "、<span class=\"span_bold\">" + gongWeiName + "</span>";
            }
        }
        // substring(1) removes the first 、, so at least one palace must be void. With none, the
        // empty string would make substring(1) throw.
        xunKongWei = xunKongWei.substring(1) + "，在宫内用◯标记。</p>";
        html += xunKongWei;

        html += "<p>2、查马星</p>";

        html += "<p>本课" + posName + "支<span class=\"span_bold\">" + hourGz.charAt(1) + "</span>，<span class=\"span_bold\">马星在"
                + chart.maXing + "</span>，对应宫位：<span class=\"span_bold\">";

        // The first character of maXing is looked up in branchNumbers to get a palace number. The
        // key must be present, since unboxing a null result throws NullPointerException.
        int yaMaPos = (Integer) PalaceTables.branchNumbers.get(chart.maXing.charAt(0));
        int yaMaGongWei = PalaceTables.inversePalaceOrder[yaMaPos];
        String yaMaKongWei = PalaceTables.palaceNames[yaMaGongWei].charAt(0) + ChineseStrings.numbers[yaMaPos] + "宫";
        html += yaMaKongWei;
        html += "</span>，用" + QimenHtmlRenderer.maXingHtml() + "标记。</p>";

        int zhiShiPos = chart.zhiShiPalace;
        if (zhiShiPos == 5) {
            zhiShiPos = 2;
        }
        StringBuilder tbl = new StringBuilder();
        html += "<div class=\"table_section1\"><table class=\"pp_table\">";
        // Only palaces 4, 2, 8 and 6 are checked for the horse star, each mapped to one corner of
        // the border: 4 top-left, 2 top-right, 8 bottom-left, 6 bottom-right.
        tbl.append("<tr>");
        tbl.append("<td class=\"yingan_td ma_xing_lt\">");
        if (chart.palaces[4].hasMaXing) {
            tbl.append(QimenHtmlRenderer.maXingHtml());
        }
        tbl.append("</td>");
        tbl.append("<td class=\"yingan_td\"></td>");
        tbl.append("<td class=\"yingan_td\"></td>");
        tbl.append("<td class=\"yingan_td\"></td>");
        tbl.append("<td class=\"yingan_td ma_xing_rt\">");
        if (chart.palaces[2].hasMaXing) {
            tbl.append(QimenHtmlRenderer.maXingHtml());
        }
        tbl.append("</td>");
        tbl.append("</tr>");
        for (int[] palaceRow : PalaceTables.palaceGrid) {
            tbl.append("<tr>");
            tbl.append("<td class=\"yingan_td td_right\"></td>");
            for (int gongOrd : palaceRow) {
                if (gongOrd == 5) {
                    tbl.append("<td></td>");
                    continue;
                }
                PalaceCell gong = chart.palaces[gongOrd];

                // The door palace is highlighted as in step 10, with palace 5 folded to 2 first.
                boolean isLuo = gongOrd == zhiShiPos;
                tbl.append(isLuo ? "<td class=\"zhi_shi_men\">" : "<td>");
                int gongIdx = PalaceTables.inversePalaceOrder[gongOrd];
                tbl.append("<p class=\"gong_wei_tag\">" + PalaceTables.palaceNames[gongIdx].charAt(0)
                        + ChineseStrings.numbers[gongOrd] + "</p>");

                tbl.append("<p>");
                tbl.append(gong.god);
                // The void mark sits on the god line, so it shows in every void palace regardless
                // of which stems or door occupy it.
                if (gong.isVoid) {
                    tbl.append("　◯");
                }
                tbl.append("</p>");

                tbl.append("<p>");
                tbl.append(gong.heavenStem);
                if (gong.heavenStem.length() == 1) {
                    tbl.append("　");
                }
                tbl.append("　" + gong.star);
                tbl.append("</p>");

                tbl.append("<p>");
                tbl.append(gong.earthStem);
                if (gong.earthStem.length() == 1) {
                    tbl.append("　");
                }
                tbl.append("　");
                tbl.append(gong.door);
                if (isLuo) {
                    tbl.append("<span class=\"zhi_shi_men\"></span>");
                }
                tbl.append("</p></td>");
            }
            tbl.append("<td class=\"yingan_td td_left\"></td>");
            tbl.append("</tr>");
        }
        tbl.append("<tr>");
        tbl.append("<td class=\"yingan_td ma_xing_lb\">");
        if (chart.palaces[8].hasMaXing) {
            tbl.append(QimenHtmlRenderer.maXingHtml());
        }
        tbl.append("</td>");
        tbl.append("<td class=\"yingan_td\">");
        tbl.append("</td>");
        tbl.append("<td class=\"yingan_td td_middle\">");
        tbl.append("</td>");
        tbl.append("<td class=\"yingan_td\">");
        tbl.append("</td>");
        tbl.append("<td class=\"yingan_td ma_xing_rb\">");
        if (chart.palaces[6].hasMaXing) {
            tbl.append(QimenHtmlRenderer.maXingHtml());
        }
        tbl.append("</td>");
        tbl.append("</tr>");
        html += tbl.toString();
        html += "</table></div>";

        return html;
    }
}
