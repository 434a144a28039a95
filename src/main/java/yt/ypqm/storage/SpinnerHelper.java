/*
 * Fills a SpinnerView with a localized header option followed by type names from PrefsStore, and
 * selects a record's type, appending it when it isn't listed. The static items list is shared:
 * loadItems rebuilds it, and selectItem searches and extends it. bindSpinner, or loadItems, must
 * therefore run first so that indexes match the adapter.
 */
package yt.ypqm.storage;

import android.content.Context;

import app.util.PrefsStore;
import app.util.StringUtils;
import app.util.ViewUtils;

import framework.SpinnerView;

import java.util.ArrayList;

import yt.ypqm.almanac.CalendarData;

public class SpinnerHelper {

    private static ArrayList items = new ArrayList<String>();
    private static final String[] DEFAULT_OPTIONS = new String[] {
            "请选择",
            "請選擇"};

    public static void bindSpinner(
            Context context,
            SpinnerView spinner) {
        String[] items = loadItems(context);
        spinner.setAdapter(ViewUtils.createSpinnerAdapter(context, items));
    }

    public static void selectItem(
            Context context,
            SpinnerView spinner,
            int typeCode,
            String typeName) {
        // A blank name is taken from the default type names at typeCode; -1 or an out-of-range
        // code leaves the selection unchanged.
        if (StringUtils.isBlank(typeName)) {
            if (typeCode == -1) {
                return;
            }
            String text = PrefsStore.getDefaultTypeNames(context);
            String[] array = text.split("\n");
            if (typeCode >= array.length) {
                return;
            }
            typeName = array[typeCode] ;
        }
        // Indexes count the header at position 0. A name that isn't found is appended, and the
        // adapter is rebuilt so the new last index exists.
        int itemIndex = items.indexOf(typeName);
        if (itemIndex == -1) {
            items.add(typeName);
            itemIndex = items.size() - 1;

            String[] itemArray = new String[items.size()];
            items.toArray(itemArray);

            spinner.setAdapter(ViewUtils.createSpinnerAdapter(context, itemArray));
        }
        spinner.setSelection(itemIndex);
    }

    public static String[] loadItems(Context context) {
        items.clear();

        // CalendarData.mode picks the header text, so it has to be 0 or 1.
        int mode = CalendarData.mode;
        items.add(DEFAULT_OPTIONS[mode]);

        String text = PrefsStore.getTypeNames(context);
        text = text.trim();

        // Entries are separated by newlines, trimmed, and skipped when blank: "A\n\n B" gives
        // header, "A", "B".
        String[] array = text.split("\n");
        for (String typeName : array) {
            typeName = typeName.trim();
            if (typeName.length() != 0) {
                items.add(typeName);
            }
        }
        String[] itemArray = new String[items.size()];
        items.toArray(itemArray);

        return itemArray;
    }
}
