/*
 * Shows a computed chart in a web view and answers calls from its page script. Taps on a
 * nine-palace or twelve-branch cell open a new WebActivity with a page assembled from asset
 * templates; step requests render teaching pages; remark requests read, save and redisplay the
 * draft remark. The chart and date come from the static fields, so they must be set before the
 * activity starts. Cell pages are built by filling named comment placeholders in a template, with
 * interpretation text cut out of larger asset files by heading or paragraph markers. Results go
 * back to the page through javascript: URLs whose string arguments pass through toJsStringContent.
 */
package app.divination;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import framework.ErrorDialog;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import calendar.lunar.ChineseStrings;

import app.util.GanZhiTables;
import app.util.HtmlUtils;
import app.util.JsonUtils;
import app.util.KeyboardUtils;
import app.util.StringUtils;
import util.TextFormatter;

import app.divination.data.BranchUtil;
import app.divination.data.DoorUtil;
import app.divination.data.SpiritUtil;
import app.divination.data.PalaceTables;
import app.divination.data.StarCalc;
import app.divination.data.StemIndex;
import chart.calc.DayNobleCalculator;
import app.divination.model.CalendarDate;
import app.divination.model.Chart;
import app.divination.model.PalaceCell;
import app.divination.model.LiuRenCell;
import yt.ypqm.storage.KeLiRepository;
import app.almanac.chart.QimenHtmlRenderer;
import app.almanac.chart.TeachingPage;

public class PaiPanResultActivity extends WebActivity {
    /**
     * Set by the caller before this activity is started and read by every handler; onCreate
     * dereferences it, so it must be non-null by then.
     */
    public static Chart chart;
    public static CalendarDate input;

    /**
     * Cuts one numbered section out of an asset under xiangyi/daliuren. A section begins at an h3
     * heading made of its number and the list mark, and runs up to the next number's heading. For
     * example, number 3 returns the text from the heading for 3 up to, but not including, the
     * heading for 4. The heading must exist in the file.
     */
    private String loadSection(String fileName, int number) {
        String html = HtmlUtils.readAssetHtml("xiangyi/daliuren/" + fileName, false);
        String prefix = "<h3>" + number + "、";
        int start = html.indexOf(prefix);

        // Section 12 has no following heading, so it runs to the end of the file.
        if (number == 12) {
            return html.substring(start);
        }

        // The search for the next heading starts past the current prefix plus two more characters,
        // so it cannot match the current heading.
        int end = html.indexOf("<h3>" + (number + 1) + "、", start + prefix.length() + 2);

        return html.substring(start, end);
    }

    /**
     * Builds one expandable list item for each pair of a heaven-plate stem with an earth-plate
     * stem, so two stems on each plate give four items. Each heaven stem's asset file holds
     * paragraphs keyed by the earth stem, and the paragraph for a pair runs until the paragraph
     * for the next stem in the ten-stem order.
     */
    private String buildShiGanKeYingRows(String tianGan, String diGan) {
        StringBuilder builder = new StringBuilder();
        for (char gan : tianGan.toCharArray()) {
            String html = HtmlUtils.readAssetHtml("xiangyi/shigankeying/" + StemIndex.stemOrdinal(gan) + ".html", false);
            for (char diStem : diGan.toCharArray()) {
                String prefix = gan + "＋" + diStem;
                builder.append("<li class=\"shigankeying row-expand\">");
                builder.append("<h2><b>" + prefix + "</b></h2>");
                builder.append("<div>");
                // Paragraphs in the file are numbered from the stem ordinal minus one, so an
                // ordinal of 1 looks for paragraph 0.
                int diStemIndex = StemIndex.stemOrdinal(diStem) - 1;
                int start = html.indexOf("<p>" + diStemIndex + "、" + prefix);
                String body;
                // Paragraph 9 is the last, so it runs to the end of the file. Any other paragraph
                // ends where the paragraph for the next stem, taken from the ten-stem string at
                // diStemIndex + 1, begins.
                if (diStemIndex == 9) {
                    body = html.substring(start);
                } else {
                    int end = html.indexOf("<p>" + (diStemIndex + 1) + "、" + (gan + "＋" + "甲乙丙丁戊己庚辛壬癸".charAt(diStemIndex + 1)));
                    body = html.substring(start, end);
                }
                builder.append(body);
                builder.append("</div>");
                builder.append("</li>");
            }
        }

        return builder.toString();
    }

    /**
     * Fills every placeholder of the cell template for one palace. It fills the mini chart first
     * (spirit, void mark, heaven and earth stems, star, door, outer stems, horse mark), then the
     * interpretation rows for spirit, star, door, single stems and stem pairs. Each replaceComment
     * returns a new string, which is why template is reassigned every time.
     */
    private String buildCellHtml(String template, Chart chart, int palace, int position) {
        PalaceCell cell = chart.palaces[palace];
        StringBuilder builder = new StringBuilder();

        String shenTitle = SpiritUtil.spiritTitles[cell.shenIndex];
        template = HtmlUtils.replaceComment(template, "CELL_BASHEN", shenTitle);
        template = HtmlUtils.replaceComment(template, "CELL_KONGWANG", cell.isVoid ? "◯" : "　");

        String tianGan = cell.heavenStem;
        builder.setLength(0);
        // A plate's stem text has one or two characters. The first is always rendered and the
        // second only when present, each into its own placeholder. The two flags passed with each
        // character decide its colouring, with the alt flags for the heaven plate and the plain
        // flags for the earth plate.
        QimenHtmlRenderer.appendColoredText(chart, builder, String.valueOf(tianGan.charAt(0)), cell.altStemFallsHere, cell.altStemPairHere);
        template = HtmlUtils.replaceComment(template, "CELL_TIANPAN_GAN1", builder.toString());

        builder.setLength(0);
        if (tianGan.length() > 1) {
            QimenHtmlRenderer.appendColoredText(chart, builder, String.valueOf(tianGan.charAt(1)), cell.altSecondStemFallsHere, cell.altSecondStemPairHere);
        }
        template = HtmlUtils.replaceComment(template, "CELL_TIANPAN_GAN2", builder.toString());

        // Only the first two characters of the star title are shown, and the same short form is
        // used in the star row title.
        String star = StarCalc.starTitles[cell.starIndex].substring(0, 2);
        template = HtmlUtils.replaceComment(template, "CELL_JIUXING", star);

        String diGan = cell.earthStem;
        builder.setLength(0);
        QimenHtmlRenderer.appendColoredText(chart, builder, String.valueOf(diGan.charAt(0)), cell.stemFallsHere, cell.stemPairHere);
        template = HtmlUtils.replaceComment(template, "CELL_DIPAN_GAN1", builder.toString());

        builder.setLength(0);
        if (diGan.length() > 1) {
            QimenHtmlRenderer.appendColoredText(chart, builder, String.valueOf(diGan.charAt(1)), cell.secondStemFallsHere, cell.secondStemPairHere);
        }
        template = HtmlUtils.replaceComment(template, "CELL_DIPAN_GAN2", builder.toString());

        String door = DoorUtil.doorTitles[cell.doorIndex];
        template = HtmlUtils.replaceComment(template, "CELL_BAMEN", cell.menPo ? "<span class=\"men_po\">" + door + "</span>" : door);

        // A one-character label fills one cell spanning two columns. A two-character label gets
        // one cell per character, so the row spans two columns either way.
        String out = cell.stemLabel;
        String outTd;
        if (out.length() == 1) {
            outTd = "<td class=\"out_cell\"" + " colspan=\"2\">" + out.charAt(0) + "</td>";
        } else {
            outTd = "<td class=\"out_cell\"" + ">" + out.charAt(0) + "</td>";
            outTd = outTd + "<td class=\"out_cell\">" + out.charAt(1) + "</td>";
        }
        template = HtmlUtils.replaceComment(template, "CELL_YINGAN_TD", outTd);
        template = HtmlUtils.replaceComment(template, "CELL_MAXING", cell.hasMaXing ? QimenHtmlRenderer.maXingHtml() : null);
        template = HtmlUtils.replaceComment(template, "XIANGYI_ROW_TITLE_BASHEN", shenTitle);
        // Spirit body files are numbered from 1, hence shenIndex + 1.
        String body = HtmlUtils.readAssetHtml("xiangyi/bashen/" + (cell.shenIndex + 1) + ".html", false);
        template = HtmlUtils.replaceComment(template, "XIANGYI_ROW_BODY_BASHEN", body);
        // The star's row title gets a red marker when the cell's star is the chart's zhiFu star.
        template = HtmlUtils.replaceComment(template, "XIANGYI_ROW_TITLE_JIUXING", chart.zhiFuIndex == cell.starIndex ? star + "<span class=\"warn_red\">【值符星】</span>" : star);
        int starBodyIndex = cell.starIndex == 8 ? 5 : cell.starIndex;
        body = HtmlUtils.readAssetHtml("xiangyi/jiuxing/" + (starBodyIndex + 1) + ".html", false);
        template = HtmlUtils.replaceComment(template, "XIANGYI_ROW_BODY_JIUXING", body);

        // Each tag is added with a leading list mark, and substring(1) drops the first one. With
        // both tags the title reads 值使门、门迫 inside the red brackets.
        String tags = "";
        // When the chart's duty palace is 5, palace 2 also gets the duty-door tag.
        if (chart.zhiShiPalace == palace || (chart.zhiShiPalace == 5 && palace == 2)) {
            tags = tags + "、值使门";
        }
        if (cell.menPo) {
            tags = tags + "、门迫";
        }

        if (tags.length() > 0) {
            tags = "<span class=\"warn_red\">【" + tags.substring(1) + "】</span>";
        }
        template = HtmlUtils.replaceComment(template, "XIANGYI_ROW_TITLE_BAMEN", door + tags);
        body = HtmlUtils.readAssetHtml("xiangyi/bamen/" + (cell.doorIndex + 1) + ".html", false);
        template = HtmlUtils.replaceComment(template, "XIANGYI_ROW_BODY_BAMEN", body);
        template = HtmlUtils.replaceComment(template, "SANQILIUYI_XIANGYI_ROWS", buildSanQiLiuYiRows(cell));
        template = HtmlUtils.replaceComment(template, "SHIGANKEYING_XIANGYI_ROWS", buildShiGanKeYingRows(cell.heavenStem, cell.earthStem));

        builder.setLength(0);
        // Heaven and earth stems each get a life-stage line for this palace's branches.
        template = HtmlUtils.replaceComment(template, "TIANPAN_CHANGSHENG_STATUS", this.buildChangShengStatus(cell.heavenStem, palace));
        template = HtmlUtils.replaceComment(template, "DIPAN_CHANGSHENG_STATUS", this.buildChangShengStatus(cell.earthStem, palace));

        return template;
    }

    /**
     * Adds the first character of s and, if there is one, the second. s must be non-empty, and
     * characters past the second are ignored.
     */
    private void addFirstTwoChars(Set<Character> set, String s) {
        set.add(s.charAt(0));
        if (s.length() > 1) {
            set.add(s.charAt(1));
        }

    }

    /**
     * Lists one item per distinct character found in the heaven stems, earth stems and outer
     * label, in first-seen order because of LinkedHashSet. A stem shared by two plates therefore
     * appears once.
     */
    private String buildSanQiLiuYiRows(PalaceCell cell) {
        Set<Character> keys = new LinkedHashSet<>();
        addFirstTwoChars(keys, cell.heavenStem);
        addFirstTwoChars(keys, cell.earthStem);
        addFirstTwoChars(keys, cell.stemLabel);

        boolean exceptWuGan = cell.shenIndex == 0;
        StringBuilder builder = new StringBuilder();
        for (Character key : keys) {
            builder.append("<li class=\"sanqiliyi row-expand\">");
            builder.append("<h2><b>" + key + "</b></h2>");
            builder.append("<div>");
            if (exceptWuGan && key == cell.heavenStem.charAt(0)) {
                builder.append(HtmlUtils.readAssetHtml("xiangyi/sanqiliuyi/" + "1.html", false));
            }

            builder.append(HtmlUtils.readAssetHtml("xiangyi/sanqiliuyi/" + StemIndex.stemOrdinal(key) + ".html", false));
            builder.append("</div>");
            builder.append("</li>");
        }

        return builder.toString();
    }

    /**
     * Palace 5 opens nothing. For any other palace, the title joins the first character of the
     * palace name at its inverse-order position, the palace number in Chinese and a fixed suffix.
     * The filled page goes to a new WebActivity through the intent extra.
     */
    private void onJiuGongCellClick(int gong) {
        if (gong != 5) {
            String html = HtmlUtils.readAssetHtml("cell_xiangyi.html", false);
            int position = PalaceTables.inversePalaceOrder[gong];
            html = HtmlUtils.replaceComment(html, "CELL_GONG_NAME", String.valueOf(PalaceTables.palaceNames[position].charAt(0)) + ChineseStrings.numbers[gong] + "宫象意");
            html = this.buildCellHtml(html, chart, gong, position);

            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra(AppConstants.KEY_HTML_CONTENT, html);
            startActivity(intent);
        }
    }

    /**
     * The teaching page for the requested step is built from the static date and chart.
     */
    private void showStepContent(int step, int count) {
        String html = TeachingPage.buildStepPage(input, chart, step, count);
        // The page is passed as a single-quoted JavaScript argument, so it is escaped before it is
        // embedded.
        html = "showStepContent('" + toJsStringContent(html) + "')";
        webView.loadUrl("javascript:" + html);
    }

    /**
     * For each stem, lists its life stage in every branch of the palace, space-separated, as
     * stem[stage stage]; stems are separated by a full-width space. substring(1) strips the
     * leading space, so the palace must hold at least one branch.
     */
    private String buildChangShengStatus(String stems, int palace) {
        StringBuilder builder = new StringBuilder();
        char[] branches = PalaceTables.branchPalaces[palace];
        for (char stem : stems.toCharArray()) {
            if (builder.length() > 0) {
                builder.append("　");
            }

            int stemIndex = StemIndex.stemIndex(stem);

            String status = "";
            for (char branch : branches) {
                int branchIndex = BranchUtil.branchIndex(branch);
                status += " " + GanZhiTables.getLifeStage(stemIndex, branchIndex);
            }

            builder.append(stem + "[" + status.substring(1) + "]");
        }

        return builder.toString();
    }

    /**
     * The page sends 1-based positions. Position 1 maps to liuRenCells[0] and the first branch of
     * the twelve-branch string, and position 12 maps to index 11.
     */
    private void onLiuRenCellClick(int position) {
        final int BranchesStartIndex = 1;
        int index = position - BranchesStartIndex;
        LiuRenCell info = chart.liuRenCells[index];
        String html = HtmlUtils.readAssetHtml("lrcell_xiangyi.html", false);
        char dizhi = "子丑寅卯辰巳午未申酉戌亥".charAt(index);
        html = HtmlUtils.replaceComment(html, "CELL_GONG_NAME", dizhi + "宫象意");

        // The branch's palace number is turned into a display position, reusing the position
        // variable, to name the eight-palace cell the branch lies in.
        int palaceNumber = (Integer) PalaceTables.branchNumbers.get(dizhi);
        position = PalaceTables.inversePalaceOrder[palaceNumber];
        html = HtmlUtils.replaceComment(html, "QMCR_GONG8_NAME", String.valueOf(PalaceTables.palaceNames[position].charAt(0)) + ChineseStrings.numbers[palaceNumber] + "宫");

        // Marks are joined like the tags in buildCellHtml; when there are none, the page shows 无.
        String mark = "";
        if (info.isTianSanMen) {
            mark += "、天三门";
        }
        if (info.isDiSiHu) {
            mark += "、地四户";
        }
        if (info.isDiSiMen) {
            mark += "、地私门";
        }
        if (info.isTianMa) {
            mark += "、天马方";
        }

        html = HtmlUtils.replaceComment(html, "QMCR_GONG12_MARK", mark.length() == 0 ? "无" : mark.substring(1));
        html = HtmlUtils.replaceComment(html, "CELL_QMCR_YUEJIANG_TITLE", info.yueJiangName + "（" + info.yueJiangBranch + "）");

        // Section numbers are 1-based. Because loadSection treats 12 as the last section, the
        // yueJiang, jianXing and shenJiang indexes must each be in 0..11.
        html = HtmlUtils.replaceComment(html, "CELL_QMCR_YUEJIANG_BODY", loadSection("yuejiang.html", info.yueJiangIndex + 1));
        html = HtmlUtils.replaceComment(html, "CELL_QMCR_YUEJIANG_XIANGYI", loadSection("yuejiang_xy.html", info.yueJiangIndex + 1));

        html = HtmlUtils.replaceComment(html, "CELL_QMCR_JIANXING_TITLE", info.jianXing);
        html = HtmlUtils.replaceComment(html, "CELL_QMCR_JIANXING_BODY", loadSection("shierjianxing.html", info.jianXingIndex + 1));

        // The title comes from DayNobleCalculator.fullNames, indexed like the section number
        // below.
        html = HtmlUtils.replaceComment(html, "CELL_QMCR_SHENJIANG_TITLE", DayNobleCalculator.fullNames[info.shenJiangIndex]);
        html = HtmlUtils.replaceComment(html, "CELL_QMCR_SHENJIANG_BODY", loadSection("shenjiang.html", info.shenJiangIndex + 1));

        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra(AppConstants.KEY_HTML_CONTENT, html);
        startActivity(intent);
    }

    /**
     * Sends the draft remark to the page's doShowRemark, with a null remark sent as empty text.
     * The escaping flag is passed to the page as is and inverted for TextFormatter.format.
     */
    private void showRemark(boolean escaping) {
        String remark = KeLiRepository.draft.remark;
        if (remark == null) {
            remark = "";
        } else {
            remark = TextFormatter.format(remark, !escaping);
        }

        remark = "doShowRemark('" + toJsStringContent(remark) + "'," + escaping + ")";
        webView.loadUrl("javascript:" + remark);
    }

    /**
     * Escapes text to sit inside a single-quoted JavaScript string in a javascript: URL. Backslash
     * and both quotes are backslash-escaped, and line breaks and the two Unicode line separators
     * become escape sequences. Percent becomes \x25 so URL decoding cannot alter it, and < becomes
     * \x3c so no literal < reaches the script. For example, a'b becomes a\'b.
     */
    private static String toJsStringContent(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (char c : s.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '%': sb.append("\\x25"); break;
                case '<': sb.append("\\x3c"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }

    /**
     * The remark is stored on the draft first and persisted only when the draft already has an id;
     * otherwise it stays in memory. The page is then refreshed without escaping, and a toast
     * confirms.
     */
    private void saveRemark(String remark) throws JSONException {
        KeLiRepository.draft.remark = remark;

        if (StringUtils.isNotEmpty(KeLiRepository.draft.id)) {
            KeLiRepository.saveRecord();
        }

        showRemark(false);

        Toast.makeText(this, "保存成功！", Toast.LENGTH_SHORT).show();
    }

    /**
     * Dispatches by function name. Handled names return early, and any other name falls through to
     * WebActivity. Every exception, including a missing key for getInt or getString, is shown in
     * an error dialog instead of propagating.
     */
    @Override
    protected void handleJsCall(JSONObject jsonObject, String func, String callback) {
        try {
            switch (func) {
                case "showStepContent": {
                    // A missing stepNum defaults to 1 and a missing stepCount to 11.
                    int s = JsonUtils.getIntOrDefault(jsonObject, "stepNum", 1);
                    int count = JsonUtils.getIntOrDefault(jsonObject, "stepCount", 11);
                    showStepContent(s, count);
                    return;
                }

                case "jiuGongCellOnClick":
                    onJiuGongCellClick(jsonObject.getInt("gong"));
                    return;

                case "liuRenCellOnClick":
                    onLiuRenCellClick(jsonObject.getInt("gong"));
                    return;

                case "showRemark":
                    showRemark(true);
                    return;

                case "saveRemark":
                    saveRemark(jsonObject.getString("remark"));
                    return;

                case "showWnl": {
                    Intent intent = new Intent(this, WnlActivity.class);
                    // The calendar screen receives the chart's date parts.
                    intent.putExtra("date", chart.dateParts);
                    startActivity(intent);
                    return;
                }
            }

            super.handleJsCall(jsonObject, func, callback);
        } catch (Exception ex) {
            ErrorDialog.showError(this, ex);
        }
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_ppresult);
    }

    @Override
    public void onClick(View view) throws UnsupportedEncodingException {
        switch (view.getId()) {
            case R.id.menuView:
                webView.loadUrl("javascript:showYxhd()");
                break;

            default:
                KeyboardUtils.hideKeyboard(this);
                super.onClick(view);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Teaching mode replaces the title and hides the menu button, which relies on the static
        // chart being set.
        if (chart.teachingMode) {
            TextView navTitleView = (TextView) this.findViewById(R.id.navTitleView);
            navTitleView.setText(R.string.pp_result_teaching_mode_title);
            findViewById(R.id.menuView).setVisibility(View.GONE);
        }
    }
}
