/*
 * Drives the whole chart flow through the UI. home() fills the home tab's form and pickers,
 * chart() presses a chart button and builds the PaiPanResultActivity from the started intent, and
 * the tests read the HTML handed to its WebView. Actions the page's script would take go through
 * call(), which invokes the androidPlugin bridge and returns any activity that was started.
 * text(), grid() and palace() turn the HTML into compact strings, so whole palaces and lines can
 * be compared as literals. Each test calls home() first because it creates the MainActivity that
 * main refers to.
 */
package app.divination;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.divination.model.LunarDate;
import app.webview.WebJsBridge;
import calendar.lunar.model.DayVo;
import chart.ui.PaiPanInputFragment;
import wnl.WnlTableView;
import yt.ypqm.storage.KeLiRepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChartTest {
    private MainActivity main;

    /** The four chart buttons show the chart of 2024-02-10 12:00 and its seven rotations (menu); the chosen-ju ones take 阴遁 ju 3 from the form. */
    @Test
    public void chartButtonsShowTheChartOfTheMoment() throws Exception {
        home(new int[] {2024, 2, 10}, 12, 0);
        ((Spinner) main.findViewById(R.id.customQiJvShuSpinner)).setSelection(2);
        // The order of these buttons matters, since expected[k] pairs with buttons[k]. The first
        // two follow the moment itself; the last two take the ju chosen in the spinner, where item
        // 2 is 阴遁 ju 3, as rows 3 and 4 show.
        int[] buttons = {R.id.paiPanHourButton, R.id.paiPanQuarterButton, R.id.customHourPaiPanButton, R.id.customQuarterPaiPanButton};
        // Each row holds the result label, the pillars and void, the ju with value star and door,
        // the xun head and horse, the fan-yin line (empty when there is none), and the grid as
        // grid() writes it. The ke rows add 壬午 as a fifth pillar.
        String[][] expected = {
                {"(时盘)", "四柱：甲辰丙寅甲辰庚午旬空：戌亥", "起局：阳5局值符：禽7值使：死2", "旬首：时:甲子戊马星：申", "八门伏吟",
                        "玄丙冲乙杜 地乙辅壬景 天壬英丁戊死 白辛任丙伤 符丁戊芮庚惊 六癸蓬辛生 阴己心癸休 蛇◯庚柱己开 "},
                {"(刻盘)", "四柱：甲辰丙寅甲辰庚午壬午旬空：申酉", "起局：阳3局值符：辅7值使：杜3", "旬首：刻:甲戌己马星：申", "",
                        "玄丙蓬己景 地癸任丁死 天◯戊冲乙庚惊 白辛心戊杜 符◯己辅壬开 六壬柱癸伤 阴乙庚芮丙生 蛇丁英辛休 "},
                {"(时盘)", "四柱：甲辰丙寅甲辰庚午旬空：戌亥", "选局：阴3局值符：冲1值使：伤6", "旬首：时:甲子戊马星：申", "",
                        "玄己丙芮乙惊 白癸柱辛开 六丁心己丙休 地辛英戊死 阴庚蓬癸生 天乙辅壬景 符戊冲庚杜 蛇◯壬任丁伤 "},
                {"(刻盘)", "四柱：甲辰丙寅甲辰庚午壬午旬空：申酉", "选局：阴3局值符：芮8值使：死3", "旬首：刻:甲戌己马星：申", "天地盘九星反吟",
                        "地丁心乙惊 玄庚蓬辛开 白◯壬任己丙休 天癸柱戊死 六◯戊冲癸生 符己丙芮壬景 蛇辛英庚杜 阴乙辅丁伤 "}};
        for (int k = 0; k < 4; k++) {
            PaiPanResultActivity res = chart(buttons[k]);
            String html = page(res);
            for (int i = 0; i < 4; i++) {
                // The first four entries only need to appear somewhere in the tag-free text.
                assertTrue(expected[k][i], text(html).contains(expected[k][i]));
            }
            assertTrue(text(html).contains("节气：立春(02-04 16:27)～雨水(02-19 12:13)"));
            // 13 is the length of fanyin_line">, so label points just past the opening tag, and
            // the line runs up to the next </p>.
            int label = html.indexOf("fanyin_line\">") + 13;
            assertEquals(expected[k][4], text(html.substring(label, html.indexOf("</p>", label))));
            assertEquals(expected[k][5], grid(html));
            // Counting the pieces minus one gives the number of 【顺转 headings, and there is one
            // heading per rotation.
            assertEquals(7, html.split("【顺转").length - 1);
            if (k == 0) {
                // hidden stems and the horse round the palaces; the first rotation moves every palace one on
                String table = html.substring(html.indexOf("<table"), html.indexOf("</table>"));
                // Removing every palace cell leaves the table's other cells, the hidden stems and
                // the horse mark, read in table order.
                assertEquals("丁戊马壬庚乙己丙癸辛", text(table.replaceAll("<td gong=.*?</td>", "")));
                // Searching from the first rotation's heading finds that rotation's palace 6. It
                // holds what palace 7 holds in the main grid, here with the ◯ mark added.
                assertEquals("符◯丁戊芮庚惊", palace(html.substring(html.indexOf("【顺转1宫】")), 6));
                // The menu button opens no native menu; it runs showYxhd() in the page instead.
                res.findViewById(R.id.menuView).performClick();
                assertEquals("javascript:showYxhd()", shadowOf(webView(res)).getLastLoadedUrl());
            }
        }
    }

    /** QMCR chart of a saved record dated 正月初一: palace and ring cells open their detail pages via the bridge, the remark is saved onto the record, 万年历 opens at the chart's date. */
    @Test
    public void resultPageActions() throws Exception {
        // The LunarDate reaches the date callback with the solar flag false. 正月初一 of 2024 is
        // 2024-02-10, as the page text shows.
        LunarDate lunar = new LunarDate();
        lunar.year = 2024;
        lunar.month = 1;
        lunar.day = 1;
        home(lunar, 12, 0);
        main.findViewById(R.id.qmcrCheckbox).performClick();
        PaiPanInputFragment.instance.collectInput();
        PaiPanResultActivity res = chart(R.id.paiPanHourButton);
        String text = text(page(res));
        assertTrue(text, text.contains("2024-02-10(正月初一) 12:00:00(时盘)") && text.contains("月将：子神后昼贵") && text.contains("天马：酉"));

        // Gong 7 is 兑七宫. The returned intent is the WebActivity that carries the palace page in
        // HTML_CONTENT.
        Intent cell = call(res, "jiuGongCellOnClick", "{\"gong\":7}");
        assertEquals(WebActivity.class.getName(), cell.getComponent().getClassName());
        text = text(cell.getStringExtra("HTML_CONTENT"));
        assertTrue(text, text.contains("兑七宫象意") && text.contains("八神：值符") && text.contains("九星：天芮") && text.contains("八门：惊门")
                && text.contains("丁＋庚") && text.contains("天盘：丁[长生]戊[死]") && text.contains("地盘：庚[帝旺]"));
        // The centre palace 5 opens no page, so no activity is started and the result is null.
        assertNull(call(res, "jiuGongCellOnClick", "{\"gong\":5}"));
        // In the ring, gong counts the branches with 子 as 1, so 10 is the 酉 cell.
        text = text(call(res, "liuRenCellOnClick", "{\"gong\":10}").getStringExtra("HTML_CONTENT"));
        assertTrue(text, text.contains("酉宫象意") && text.contains("所在宫：兑七宫") && text.contains("标记：天三门、地私门、天马方")
                && text.contains("月将：太冲（卯）") && text.contains("建星：平") && text.contains("神将：太阴"));

        // Both calls show the remark through doShowRemark. Its second argument is false right
        // after saving and true when the page asks to show the remark.
        call(res, "saveRemark", "{\"remark\":\"问财\"}");
        assertTrue(shadowOf(webView(res)).getLastLoadedUrl().contains("doShowRemark('问财',false)"));
        call(res, "showRemark", "{}");
        assertTrue(shadowOf(webView(res)).getLastLoadedUrl().contains("doShowRemark('问财',true)"));
        String id = KeLiRepository.draft.id;
        // Clearing the list makes loadRecords() read the stored records again, so the checks see
        // what was saved rather than the draft in memory.
        KeLiRepository.records = null;
        KeLiRepository.loadRecords();
        // The record just saved is expected in last place, carrying the draft's id.
        JSONObject record = KeLiRepository.records.getJSONObject(KeLiRepository.records.length() - 1);
        assertEquals(id, record.getString("id"));
        assertEquals("问财", record.getString("remark"));

        Intent wnl = call(res, "showWnl", "{}");
        // The WnlActivity is built from the returned intent so the test can read which day its
        // table selects.
        DayVo day = ((WnlTableView) Robolectric.buildActivity(WnlActivity.class, wnl).setup().get().findViewById(R.id.wnlTableView)).getSelectedDayVo();
        assertEquals("2024-2-10", day.year + "-" + day.month + "-" + day.day);
    }

    /** True solar time at the draft's longitude 116.4 moves 13:05 back to 12:36, into the 午 hour. */
    @Test
    public void trueSolarTimeMovesTheHour() throws Exception {
        // Without true solar time, 13:05 falls in the 未 hour, pillar 辛未.
        home(new int[] {2024, 2, 10}, 13, 5);
        assertTrue(text(page(chart(R.id.paiPanHourButton))).contains("甲辰辛未"));
        main.findViewById(R.id.trueSunTimeCheckbox).performClick();
        String text = text(page(chart(R.id.paiPanHourButton)));
        // Seconds are left out of the check because the shifted time keeps its own seconds. At
        // 12:36 the hour is 午, pillar 庚午.
        assertTrue(text, text.contains("真太阳时：02-10 12:36:") && text.contains("甲辰庚午"));
    }

    /** Teaching mode: title, index page with step 1, the 11 steps via the bridge; 2024-08-15 09:30 is 阴3局, value door in palace 1. */
    @Test
    public void teachingModeIndexAndSteps() throws Exception {
        home(new int[] {2024, 8, 15}, 9, 30);
        main.findViewById(R.id.teachingModeCheckbox).performClick();
        PaiPanResultActivity res = chart(R.id.paiPanHourButton);
        assertEquals(res.getString(R.string.pp_result_teaching_mode_title), ((TextView) res.findViewById(R.id.navTitleView)).getText().toString());
        assertEquals(View.GONE, res.findViewById(R.id.menuView).getVisibility());
        String text = text(page(res));
        assertTrue(text, text.contains("第一步") && text.contains("干支：甲 壬 辛 癸") && text.contains("辰 申 亥 巳(午未空)"));
        // The array is indexed by step number from 1 to 11, so slot 0 stays unused.
        String[] steps = new String[12];
        for (int s = 1; s <= 11; s++) {
            call(res, "showStepContent", "{\"stepNum\":" + s + ",\"stepCount\":11}");
            // The step content arrives inside a javascript: URL with < escaped as \x3c, so it is
            // turned back into < before the tags are stripped.
            steps[s] = text(shadowOf(webView(res)).getLastLoadedUrl().replace("\\x3c", "<"));
            // The numeral is capped at 十, so step 11 is checked for 第十, which 第十一 contains.
            assertTrue(steps[s], steps[s].startsWith("javascript:showStepContent(") && steps[s].contains("第" + "一二三四五六七八九十".charAt(Math.min(s, 10) - 1)));
        }
        // 5+7+12+6=30, and 30 mod 9 = 3, which gives 阴遁三局 for this moment.
        assertTrue(steps[2].contains("5+7+12+6=30，除以9的余数是3，所以用局为阴遁三局"));
        assertTrue(steps[9], steps[9].contains("1-10+1=-8") && steps[9].contains("所以值使门落坎一宫") && steps[9].contains("将值使休门排布在坎一宫"));
        assertTrue(steps[10], steps[10].contains("排在值使门落宫（坎一宫）"));
        // Only the last step says the work is finished.
        assertTrue(steps[11].contains("完成") && !steps[10].contains("完成"));
    }

    /** The home tab with a name, a category and the date and time as the pickers hand them over. */
    private void home(Object date, int hour, int minute) throws Exception {
        // Every test gets a fresh server and a fresh MainActivity through this call.
        TestSupport.server();
        main = TestSupport.start();
        ((EditText) main.findViewById(R.id.nameView)).setText("张三");
        ((Spinner) main.findViewById(R.id.mingLiCategorySpinner)).setSelection(1);
        // The first element tells the date callback whether the date is a solar int[] {y, m, d} or
        // a LunarDate.
        PaiPanInputFragment.instance.onPicked(main.findViewById(R.id.dateView), new Object[] {date instanceof int[], date});
        PaiPanInputFragment.instance.onPicked(main.findViewById(R.id.timeView), new Object[] {hour, minute, 0});
    }

    private PaiPanResultActivity chart(int button) {
        main.findViewById(button).performClick();
        Intent[] next = new Intent[1];
        // waitFor repeats the check until a started intent appears, and the lambda keeps that
        // intent in next[0] for use afterwards.
        TestSupport.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(PaiPanResultActivity.class.getName(), next[0].getComponent().getClassName());
        // setup() runs the activity through its lifecycle, so its page has been loaded before the
        // test reads it.
        return Robolectric.buildActivity(PaiPanResultActivity.class, next[0]).setup().get();
    }

    private static WebView webView(PaiPanResultActivity res) {
        return res.findViewById(R.id.webView1);
    }

    private static String page(PaiPanResultActivity res) {
        // Only the most recent loadDataWithBaseURL call is visible here.
        return shadowOf(webView(res)).getLastLoadDataWithBaseURL().data;
    }

    /** Calls the app as the page's script does, through the androidPlugin bridge; returns the activity it started. */
    private static Intent call(PaiPanResultActivity res, String func, String args) throws Exception {
        ((WebJsBridge) shadowOf(webView(res)).getJavascriptInterface("androidPlugin")).callFunction(func, args, "");
        // Idling the main looper runs whatever the bridge call posted before the started activity
        // is read. The result is null when nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(res).getNextStartedActivity();
    }

    private static String text(String html) {
        // Removes tags and full-width spaces (U+3000), so expected strings carry neither.
        return html.replaceAll("<[^>]*>|\u3000", "");
    }

    /** The main table's palaces in the order 4 9 2 3 7 8 1 6: spirit, void, heaven stems, star, earth stems, door. */
    private static String grid(String html) {
        String grid = "";
        // The eight outer palaces are taken row by row as the 3×3 table reads, 4 9 2 / 3 5 7 / 8 1
        // 6, leaving out the centre 5.
        for (int p : new int[] {4, 9, 2, 3, 7, 8, 1, 6}) {
            grid += palace(html, p) + " ";
        }
        return grid;
    }

    private static String palace(String html, int p) {
        // Finds the first cell for palace p from the start of html. Passing a substring lets the
        // search look inside a later table.
        int b = html.indexOf("<td gong=\"" + p + "\" class=\"gong");
        return text(html.substring(b, html.indexOf("</td>", b)));
    }
}
