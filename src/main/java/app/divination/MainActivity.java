/*
 * Hosts five bottom tabs inside the FrameLayout tab_container. A tab is inflated the first time it
 * is selected. Its BasePage is built by reflection from the class at the same index in
 * tabFragments and stored as the view's tag. Later selections hide the front tab and bring the
 * chosen one to the front instead of inflating again. The container's last child is treated as the
 * shown tab: lifecycle events, activity results and clicks inside tabs are routed to its page. The
 * title bar, tab icons and home menu button are switched to match the selected index.
 */
package app.divination;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.AppGlobals;
import framework.BaseActivity;
import framework.BasePage;
import app.util.AppHelper;
import app.util.DialogUtils;
import app.util.HtmlUtils;
import app.util.ScreenUtils;
import app.util.ViewUtils;
import chart.ui.CalendarFragment;
import chart.ui.MingLiListFragment;
import chart.ui.PaiPanInputFragment;
import chart.ui.SettingsFragment;
import chart.ui.WebViewFragment;

/**
 * 首页，管理底部各tab页
 */
public class MainActivity extends BaseActivity
{
    /** 顶部标题文本 */
    private static final int[] tabTitles = new int[] {
    	R.string.app_name, R.string.tab_mingli, R.string.tab_wnl, R.string.tab_library, R.string.tab_me};
    /** tab的图标id */
    private static final int[] tabIds = new int[] {
    	R.id.tab_home, R.id.tab_mingli, R.id.tab_wnl, R.id.tab_library, R.id.tab_me};
    /** tab的布局 */
    private static final int[] tabLayouts = new int[] {
    	R.layout.tab_home, R.layout.tab_mingli, R.layout.include_wnl, R.layout.tab_library, R.layout.tab_me};
    /** tab页面Java类 */
    private static final Class[] tabFragments = new Class[] {
    	PaiPanInputFragment.class, MingLiListFragment.class, CalendarFragment.class, WebViewFragment.class, SettingsFragment.class};
    
    /** 八卦装饰图 */
    private Drawable baguaIcon = null;

    /**
     * 显示指定标签选项页
     * @param tabIndex 标签索引
     */
    private void selectTab(int tabIndex)
    {
    	// tabIndex indexes tabIds, tabLayouts, tabFragments and tabTitles in parallel, so it must
    	// be 0 to 4. A tab is found again only if its inflated layout contains a view with the id
    	// tabIds[tabIndex].
    	View tabView;
    	// tab内容无需再次呈现，除非已被销毁
    	FrameLayout containerLayout = (FrameLayout)findViewById(R.id.tab_container);
    	int tabId = tabIds[tabIndex];
    	tabView = containerLayout.findViewById(tabId);

    	if(tabView == null)
    	{
    		// 首次创建，加入容器中
    		View topTabView = containerLayout.getChildAt(containerLayout.getChildCount() - 1);
    		// On the very first call the container is empty, so getChildAt(-1) returns null and no
    		// earlier tab is hidden.
    		if(topTabView != null)
    		{
    			((BasePage)topTabView.getTag()).onHide();
    			topTabView.setVisibility(View.GONE);
    		}
    		LayoutInflater inflater = LayoutInflater.from(this);
            tabView = inflater.inflate(tabLayouts[tabIndex], containerLayout, false);
            // addView appends the view, so the new tab becomes the last child, which the rest of
            // the class treats as the current tab.
            containerLayout.addView(tabView);
            
            try
	        {
            	// newInstance needs an accessible no-argument constructor. A failure is only
            	// logged and toasted, and the inflated view stays in the container without a page
            	// tag.
            	BasePage tabPage = (BasePage)tabFragments[tabIndex].newInstance();
            	tabView.setTag(tabPage);
            	tabPage.init(this, tabId, tabIndex);
            	tabPage.onShow();
	        }
            catch (Exception e)
	        {
            	e.printStackTrace();
            	Toast.makeText(this, "selectTab error:"+e.getMessage(), Toast.LENGTH_LONG).show();
	        }
    	}
    	else if(containerLayout.getChildCount() > 1)
    	{
    		// Reached only when the tab already exists and at least two tabs have been created;
    		// with a single tab, that tab is already in front.
    		View topTabView = containerLayout.getChildAt(containerLayout.getChildCount() - 1);
    		if(tabView != topTabView)
    		{
				((BasePage)topTabView.getTag()).onHide();
    			topTabView.setVisibility(View.GONE);
    			tabView.setVisibility(View.VISIBLE);
    			// bringChildToFront moves the view to the last index, where currentFragment and
    			// dispatchLifecycle look for it.
    			containerLayout.bringChildToFront(tabView);
    			((BasePage)tabView.getTag()).onShow();
    		}
    	}
    	
    	// 刷新tab图标状态
		LinearLayout tabIconContainer = (LinearLayout)findViewById(R.id.tab_icon_container);
     	for(int i=0; i<tabIconContainer.getChildCount(); i++)
    	{
    		View iconView = tabIconContainer.getChildAt(i);
    		// Icons are matched by child index, so the icon order in tab_icon_container must
    		// follow the order of the arrays.
    		iconView.setSelected(i == tabIndex);
    	}
     	
     	// 切换标题栏
		TextView titleView = (TextView)findViewById(R.id.navTitleView);
		View wnlTitleView = findViewById(R.id.wnlTitleView);
		View wnlTimeView = findViewById(R.id.wnlTimeView);
		// 万年历
		if(tabIndex == 2)
    	{
			// The calendar tab (index 2) replaces the plain title with the calendar's own title
			// and time views.
			titleView.setVisibility(View.GONE);
			wnlTimeView.setVisibility(View.VISIBLE);
			wnlTitleView.setVisibility(View.VISIBLE);
    	}
		else
		{
			titleView.setVisibility(View.VISIBLE);
			wnlTitleView.setVisibility(View.GONE);
			wnlTimeView.setVisibility(View.GONE);
			
	        // The icon is loaded and sized to 25dp once, then reused. setCompoundDrawables draws
	        // it only because its bounds have been set here.
	        if(baguaIcon == null)
	        {
	        	baguaIcon = ViewUtils.getDrawableCompat(getResources(), R.drawable.bagua_white);
	        	int iconSize = ScreenUtils.dpToPxRounded(this, 25f);
	        	baguaIcon.setBounds(0, 0, iconSize, iconSize);
	        }
	        
			// 仅首页显示左边图标
			titleView.setCompoundDrawables(tabIndex > 0 ? null : baguaIcon, null, null, null);
			titleView.setText(tabTitles[tabIndex]);
		}

		View menuButton = findViewById(R.id.home_menu_button);
		// The menu button appears only on the home tab.
		menuButton.setVisibility(tabIndex == 0 ? View.VISIBLE : View.GONE);
    }
    
    /**
     * 点击切换tab页签
     */
    private void onTabIconClicked(View iconView)
    {
    	// The tab to show is the clicked icon's position among its siblings. Clicking the icon
    	// that is already selected does nothing; all other icons are deselected.
    	ViewGroup tabIconContainer = (ViewGroup)iconView.getParent();
     	for(int i=0; i<tabIconContainer.getChildCount(); i++)
    	{
    		View iconView2 = tabIconContainer.getChildAt(i);
    		if(iconView2 == iconView)
    		{
    			if(!iconView.isSelected())
    			{
    				selectTab(i);
    			}
    		}
    		else
    		{
    			iconView2.setSelected(false);
    		}
    	}
    }
    
    private BasePage currentFragment()
    {
    	FrameLayout containerLayout = (FrameLayout)findViewById(R.id.tab_container);
		// Uses the last child as the shown tab, so at least one tab must exist; onCreate's
		// selectTab(0) creates the first one.
		View tabView =  containerLayout.getChildAt(containerLayout.getChildCount() - 1);
		return (BasePage)tabView.getTag();
    }
    
    /**
     * 分发Activity生命周期事件给当前显示的tabpage
     */
    private void dispatchLifecycle(int lifeEvent)
    {
    	FrameLayout containerLayout = (FrameLayout)findViewById(R.id.tab_container);
    	if(containerLayout != null)
		{
    		// Only the front tab receives the event; hidden tabs are not told.
    		View tabView =  containerLayout.getChildAt(containerLayout.getChildCount() - 1);
    		BasePage tabPage = ((BasePage)tabView.getTag());
    		if(tabPage != null)
    		{
	    		// Event codes: 0 calls onShow, 1 onHide, 2 onResume and 3 onDestroy.
	    		switch(lifeEvent)
	    		{
	    			case 0:
	    				tabPage.onShow();
	    				break; 
	    			case 1:
	    				tabPage.onHide();
	    				break;
	    			case 2:
	    				tabPage.onResume();
	    				break;
	    			case 3:
	    				tabPage.onDestroy();
	    				break;	    				
	    		}
    		}
		}
    }
    
    public void showHome()
    {
    	// After switching to home, it refreshes through the static PaiPanInputFragment.instance,
    	// which must already be set.
    	selectTab(0);
        
	    // 刷新首页内容
        PaiPanInputFragment.instance.refresh();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		FrameLayout containerLayout = (FrameLayout)findViewById(R.id.tab_container);
		LinearLayout tabIconContainer = (LinearLayout)findViewById(R.id.tab_icon_container);
		// Results that arrive before the layout is set are dropped.
		if(containerLayout == null || tabIconContainer == null)
			return;
		
    	// Request code 8000 is forwarded to every tab page created so far; any other code goes
    	// only to the front tab.
    	if(requestCode == 8000)
    	{
    		// 转发给所有已创建的页面
    		for(int i=0; i<containerLayout.getChildCount(); i++)
			{
				View tabView =  containerLayout.getChildAt(i);
				BasePage tabPage = ((BasePage)tabView.getTag());
				if(tabPage != null)
					tabPage.onActivityResult(requestCode, resultCode, data);
			}
    	}
    	else
    	{
			View tabView =  containerLayout.getChildAt(containerLayout.getChildCount() - 1);
			BasePage tabPage = ((BasePage)tabView.getTag());
			if(tabPage != null)
				tabPage.onActivityResult(requestCode, resultCode, data);
    	}
    }
    
    @Override
	public void onClick(View v)
	{
		 // These title-bar controls sit outside tab_container, so they are sent straight to the
		 // front tab's page.
		 if(v.getId() == R.id.home_menu_button || v.getId() == R.id.wnlTitleView || v.getId() == R.id.wnlTimeView)
		 {
			 currentFragment().onClick(v);
		 }
    	// 向上递归查找根容器
		else
		{
			// Walks up from the clicked view with innerView one level below outerView. When
			// outerView reaches tab_container, innerView is the tab root whose tag holds the page.
			// For example, a button inside tab_mingli climbs up to the tab root, then to
			// tab_container, and the MingLi page gets the click. Bottom-bar clicks stop at
			// tab_icon_container, and the walk returns silently once it passes the root of the
			// view tree.
			View innerView = v;
			View outerView = v;
			while(true)
			{
				switch (outerView.getId())
	            {
					case R.id.tab_container:
						// 页面内部的按钮，交给页面处理
						BasePage tabPage = ((BasePage)innerView.getTag());
						tabPage.onClick(v);
		                return;
				
					// 底部Tab栏
					case R.id.tab_icon_container:
						onTabIconClicked(v);
						return;
						
					default:
						// 寻找父元素
						ViewParent parent = outerView.getParent();
						if(parent instanceof View)
						{
							innerView = outerView;
							outerView = (View)parent;
						}
						else
						{
							return;
						}
						break;	
	            }
			}
		}
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The global current-activity references are set before super.onCreate and cleared in
        // onDestroy after the front page has been destroyed.
        AppHelper.currentActivity = this;
        AppGlobals.currentActivity = this;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        
        // Builds the home tab so that the container is never empty afterwards.
        selectTab(0);
    }
    
    @Override
    protected void onDestroy()
    {
		// The page is destroyed before the activity's own teardown.
		dispatchLifecycle(3);
        super.onDestroy();
        AppHelper.currentActivity = null;
        AppGlobals.currentActivity = null;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean consumed = true;
    	switch (keyCode)
        {
	        case KeyEvent.KEYCODE_BACK:
	        	String s = HtmlUtils.readAssetHtml("ad_text_exit.txt", false);
	        	// The back key is always consumed and the activity is not finished here: it shows
	        	// an exit dialog with text from the assets, and ExitDialogListener handles the
	        	// buttons.
	        	DialogUtils.showMessageDialog(this, R.string.app_name, s, "返回系统", "退出系统", null, new ExitDialogListener(this), 20f, Gravity.START, 18f);
	            break;
	            
	        default:
	        	consumed = super.onKeyDown(keyCode, event);
	        	break;
        }
        
        return consumed;
    }

	@Override
	protected void onPause()
	{
		// The front page is told before the superclass pause runs.
		dispatchLifecycle(1);
		
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		dispatchLifecycle(0);
		
		super.onResume();
	}

	@Override
	protected void onStop()
	{
		dispatchLifecycle(2);
		
		super.onStop();
	}
}
