/*
 * Base for bottom-sheet dialogs with three wheels whose counts and labels come from subclasses.
 * The base acts as adapter and selection listener for every wheel and turns each wheel's tag into
 * a column number, then calls getColumnSize, formatItem and onWheelScrolled with it. The
 * constructor calls initData first, then inflates the layout, wires the wheels and the ok, cancel
 * and title views, and calls bindViews last. After ok, cancel or any dismissal the held references
 * are cleared, so an instance is shown once and not reused.
 */
package framework.picker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;

import app.divination.R;

/**
 * 选择器基类
 */
public abstract class PickerViewBase implements DialogInterface.OnDismissListener, View.OnClickListener,
        WheelAdapter, OnItemSelectedListener {

    /**
     * This order sets the positions in wheelViews; subclasses look up wheelViews by the column
     * taken from each wheel's tag, so the tags must read 0, 1 and 2 in this order.
     */
    private static final int[] WHEEL_IDS = {R.id.wheelView1, R.id.wheelView2, R.id.wheelView3};

    protected WheelView[] wheelViews = new WheelView[3];
    protected Context context;
    protected View anchorView;
    protected OnPickedListener listener;
    protected ViewGroup contentView;
    protected Dialog dialog;

    /**
     * 构造函数
     */
    public PickerViewBase(Context context, Integer layoutId, OnPickedListener listener, View anchorView, Object title) {
        this.context = context;
        this.anchorView = anchorView;
        this.listener = listener;

        // Runs before subclass field initializers, so data it stores must go into fields without
        // initializers.
        initData(context);

        contentView = (ViewGroup)LayoutInflater.from(context).inflate(layoutId == null ? R.layout.wheel3_pickerview : layoutId, null);
        //绑定滚轮
        WheelView wheelView;
        int index = -1;
        for (int wheelId : WHEEL_IDS) {
            wheelView = (WheelView)contentView.findViewById(wheelId);
            wheelView.setOnItemSelectedListener(this);
            // This object supplies both the item counts and the item texts through getItemsCount
            // and getItem below.
            wheelView.setAdapter(this);
            wheelView.setCyclic(false);
            wheelViews[++index] = wheelView;
        }
        //绑定按钮
        for (int itemId : new int[]{R.id.ok, R.id.cancel, R.id.pickerTitle}) {
            TextView textView = (TextView)contentView.findViewById(itemId);
            // title may be a String or an Integer string resource; with no title the view keeps
            // its space but is hidden and still receives clicks.
            if (itemId == R.id.pickerTitle) {
                if (title != null) {
                    if (title instanceof String) {
                        textView.setText((String)title);
                    } else {
                        textView.setText((Integer)title);
                    }
                } else {
                    textView.setVisibility(View.INVISIBLE);
                }
            }
            textView.setOnClickListener(this);
        }

        dialog = new Dialog(context, R.style.custom_dialog2);
        dialog.setCancelable(true);
        dialog.setContentView(contentView);
        dialog.setOnDismissListener(this);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.picker_view_slide_anim);
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        bindViews(contentView);
    }

    //第几个滚轮
    private int getTagIndex(View view) {
        // Each wheel's tag must be a numeric String, otherwise this throws.
        return Integer.parseInt((String)view.getTag());
    }

    //第几个滚轮的项数
    @Override
    public int getItemsCount(WheelView wheelView) {
        return getColumnSize(wheelView, getTagIndex(wheelView));
    }

    //获取第几个滚轮第几项的内容
    @Override
    public Object getItem(WheelView wheelView, int itemIndex) {
        return getItemText(wheelView, itemIndex);
    }

    /**
     * 显示
     */
    public void show() {
        dialog.show();
    }

    /**
     * 占位符
     */
    protected void initData(Context context) {

    }

    /**
     * 占位符
     */
    protected void onTitleClick(View view) {

    }

    /**
     * 占位符
     */
    protected void bindViews(ViewGroup contentView) {

    }

    /**
     * 占位符
     */
    protected void onWheelScrolled(WheelView wheelView, int column, int itemIndex) {

    }

    /**
     * 子类实现 格式化数据内容
     */
    protected abstract String formatItem(WheelView wheelView, int column, int itemIndex);

    /**
     * 子类实现 得到相应列的项数
     */
    protected abstract int getColumnSize(WheelView wheelView, int column);

    /**
     * 对话框关闭后的资源释放
     */
    protected void dismissAndRelease(boolean dismiss) {
        if (dismiss) {
            dialog.dismiss();
        }

        // After this the instance cannot draw or report again; dismissing also triggers onDismiss,
        // which repeats this clearing with dismiss false.
        context = null;
        dialog = null;
        contentView = null;
        anchorView = null;
        wheelViews = null;
        listener = null;
    }

    /**
     * 通知调用者选中了
     */
    protected void notifyResult(Object[] results) {
        // Skipped after release, since the listener has been cleared by then.
        if (listener != null) {
            listener.onPicked(anchorView, results);
        }
    }

    /**
     * 确认选择结果
     */
    protected abstract void onConfirm(View view);

    /**
     * 选中 滚轮中的某一项
     */
    @Override
    public void onItemSelected(WheelView wheelView, int itemIndex) {
        onWheelScrolled(wheelView, getTagIndex(wheelView), itemIndex);
    }

    /**
     * 得到第几列第几项的内容
     */
    public String getItemText(WheelView wheelView, int itemIndex) {
        return formatItem(wheelView, getTagIndex(wheelView), itemIndex);
    }

    /**
     * 点击确定 或者 取消 或者 标题
     */
    @Override
    public void onClick(View view) {
        // A title click leaves the dialog open.
        if (view.getId() == R.id.pickerTitle) {
            onTitleClick(view);
        } else {
            //点击确定或取消
            if (view.getId() == R.id.ok) {
                // onConfirm runs before release so subclasses can still read the wheels and the
                // anchor.
                onConfirm(view);
            }
            // Cancel reaches here too and closes without a result.
            dismissAndRelease(true);
        }
    }

    /**
     * 关闭
     */
    @Override
    public void onDismiss(DialogInterface ignoreDialog) {
        // Covers dismissals not started by the ok or cancel views, which close without a result.
        dismissAndRelease(false);
    }

}
