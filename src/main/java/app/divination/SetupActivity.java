/*
 * Edits four stored settings: a checkbox for the zi-hour method, a checkbox for plotting ahead, a
 * radio group for showing a star, and a text field of custom type names. onCreate loads each
 * control from PrefsStore; only the save button writes them back, sets RESULT_OK and closes the
 * screen.
 */
package app.divination;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.util.AppHelper;

import framework.BaseActivity;
import framework.radio.UICheckboxButton;
import framework.radio.UIRadioGroupView;

import java.io.UnsupportedEncodingException;

import app.util.PrefsStore;
import app.util.ViewUtils;

@TargetApi(Build.VERSION_CODES.M)
public class SetupActivity extends BaseActivity {
    private UICheckboxButton ziShiOptionCheckbox;
    private UICheckboxButton kePanAheadCheckbox;
    private UIRadioGroupView xunshouRadioGroup;
    private EditText customTypeEdit;

    @Override
    public void onClick(View view) throws UnsupportedEncodingException {
        int id = ViewUtils.getViewId(view);
        switch (id) {
            case R.id.save:
                // The zi-hour method is stored as 1 when checked and 0 otherwise, matching
                // onCreate, which checks the box only for 1. The star option is stored true only
                // when the radio value is 1.
                PrefsStore.setZiShiMethod(this, ziShiOptionCheckbox.isChecked() ? 1 : 0);
                PrefsStore.setKepanAhead(this, kePanAheadCheckbox.isChecked());
                PrefsStore.setShowTianqinStar(this, xunshouRadioGroup.getSelectedIntValue() == 1);
                PrefsStore.setTypeNames(this, customTypeEdit.getText().toString());
                // RESULT_OK tells a caller that started this screen for a result that the settings
                // were saved. The toast is shown after finish.
                setResult(Activity.RESULT_OK);
                finish();
                AppHelper.showToast(R.string.save_setup_sucessful);
                break;

            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setup);

        ziShiOptionCheckbox = (UICheckboxButton) findViewById(R.id.ziShiOptionCheckbox);
        // Each control is loaded from PrefsStore with the same encoding that save uses.
        ziShiOptionCheckbox.setChecked(PrefsStore.getZiShiMethod(this) == 1);

        kePanAheadCheckbox = (UICheckboxButton) findViewById(R.id.kePanAheadMinute5Checkbox);
        kePanAheadCheckbox.setChecked(PrefsStore.isKepanAhead(this));

        xunshouRadioGroup = (UIRadioGroupView) findViewById(R.id.xunshouLuo5gongShowStarView);
        customTypeEdit = (EditText) findViewById(R.id.customTypeView);

        String customTypeNames = PrefsStore.getTypeNames(this);
        customTypeEdit.setText(customTypeNames);

        xunshouRadioGroup.setSelectedValue(PrefsStore.isShowTianqinStar(this) ? 1 : 0);
    }
}
