/*
 * Callback for a confirmed pick, passing the picker's anchor view and its result array.
 */
package framework.picker;

import android.view.View;

/**
 * 选中事件监听器
 */
public interface OnPickedListener {
    void onPicked(View attachedView, Object[] results);
}
