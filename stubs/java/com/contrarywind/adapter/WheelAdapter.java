// Stand-in, built with the app: the item source of the wheel picker's WheelView (no registry serves
// this library, and the app calls it through this interface).
package com.contrarywind.adapter;

import com.contrarywind.view.WheelView;

public interface WheelAdapter {

    /**
     * Number of items the wheel shows.
     */
    int getItemsCount(WheelView wheelView);

    /**
     * Item at the index; the wheel shows its String.valueOf.
     */
    Object getItem(WheelView wheelView, int index);
}
