// Stand-in, built with the app: the item-selected listener of the wheel picker's WheelView (no
// registry serves this library, and the app calls it through this interface).
package com.contrarywind.listener;

import com.contrarywind.view.WheelView;

public interface OnItemSelectedListener {

    /**
     * The user scrolled the wheel to the item at the index.
     */
    void onItemSelected(WheelView wheelView, int index);
}
