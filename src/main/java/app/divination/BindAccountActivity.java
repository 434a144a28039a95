/*
 * Shows the account-binding layout and has no click handling of its own: every click goes on to
 * BaseActivity.onClick.
 */
package app.divination;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.View;

import framework.BaseActivity;
import app.util.ViewUtils;

import java.io.UnsupportedEncodingException;

/**
 * 绑定账号界面
 */
@TargetApi(23)
public class BindAccountActivity extends BaseActivity
{
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_account);
    }
	
	@Override
	public void onClick(View v) throws UnsupportedEncodingException
	{
		ViewUtils.getViewId(v);
		super.onClick(v);
	}
}
