// Stand-in, built with the app: the item source of the wheel picker's WheelView (no registry serves
// this library, and the app calls it through this interface).
package com.contrarywind.a;

import com.contrarywind.view.WheelView;

public interface a_2 {

    /**
     * Number of items the wheel shows.
     */
    int a(WheelView wheelView);

    /**
     * Item at the index; the wheel shows its String.valueOf.
     */
    Object a(WheelView wheelView, int index);
}
