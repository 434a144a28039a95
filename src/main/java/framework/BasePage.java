package framework;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.divination.MainActivity;

/**
 * Page hosted in MainActivity. init must run before any view lookup, because activity and viewId
 * are unset until then. The empty hooks are for subclasses to override.
 */
public abstract class BasePage {
	public MainActivity activity;
    protected int viewId;
    protected int position;
    
    protected Activity getActivity() {
    	return activity;
    }

    protected View findChildView(int id) {
    	View view = getRootView();
    	return view.findViewById(id);
	}
    
    public void onClick(View view) {
    	
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    }
    
    public void init(MainActivity activity, int viewId, int position) {
        this.activity = activity;
        this.viewId = viewId;
        this.position = position;
    }
    
    protected View getRootView() {
    	// The root is looked up by viewId on every call, not cached.
    	return activity.findViewById(viewId);
    }

    public void onShow() {
    	
    }
    
    public void onHide() {
    	
    }
    
    public void onResume() {
    	
    }
	
    public void onDestroy() {
    	
    }
	
}
