/*
 * Lets the user edit the longitude, latitude and place name held in KeLiRepository.draft. onCreate
 * copies the draft's values into three text fields. The user can then type new values, pick a
 * place in CityPickerView (whose onPicked fills the two coordinate fields), or ask LocationFinder
 * for the device position. lookUpAddress starts a PlaceAddressHandler task with a location's
 * coordinates. Pressing OK parses the fields back into the draft and returns RESULT_OK to the
 * caller.
 */
package app.divination;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import framework.BaseActivity;
import framework.TaskRunner;
import framework.picker.CityPickerView;
import framework.picker.OnPickedListener;
import app.util.AppHelper;
import app.util.ViewUtils;
import yt.ypqm.almanac.LocationFinder;
import app.divination.model.CalendarDateTime;
import yt.ypqm.storage.KeLiRepository;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 输入地点及经纬度的页面
 */
@TargetApi(23)
public class InputPlaceActivity extends BaseActivity implements OnPickedListener
{
	/**
	 * jingView holds the longitude and weiView the latitude, matching the picker indices in
	 * onPicked and the OK branch; placeView holds the place name.
	 */
	EditText jingView, weiView, placeView;
	
	private void requestLocation()
	{
		LocationFinder.getLocation(this, new PlaceLocationListener(this));
	}
	
	/**
	 * Takes only the two coordinates from the Location and passes them to a PlaceAddressHandler,
	 * which TaskRunner starts as a task.
	 */
	void lookUpAddress(Location location)
	{
		double longitude = location.getLongitude();
		double latitude = location.getLatitude();
		
		PlaceAddressHandler listener = new PlaceAddressHandler(this, latitude, longitude);
		TaskRunner.startTask(this, listener, 0, 0L, true);
	}
	
	@Override
	public void onPicked(View pickedView, Object[] pickedObjects)
	{
		// [3]为经度，[4]为纬度
		jingView.setText((String)pickedObjects[3]);
		weiView.setText((String)pickedObjects[4]);
	}
	
	@Override
	public void onClick(View v) throws UnsupportedEncodingException
	{
    	switch (ViewUtils.getViewId(v))
        {
        	case R.id.okButton: // 完成
        		CalendarDateTime timeVo = KeLiRepository.draft;
        		// parseDouble throws NumberFormatException for empty or non-numeric text. The
        		// longitude is stored before the latitude is parsed.
        		timeVo.longitude = Double.parseDouble(jingView.getText().toString());
        		timeVo.latitude = Double.parseDouble(weiView.getText().toString());
        		timeVo.homePlace = placeView.getText().toString();
        		// The result is set before finish so that the caller's onActivityResult sees
        		// RESULT_OK.
        		setResult(RESULT_OK);
        		finish();
        		break;

        	case R.id.locationService: // 获取本地位置
        		requestLocation();
        		break;
        		
        	case R.id.inputPlaceButton: // 输入省市县地名
        		CityPickerView picker = new CityPickerView(this, this, placeView);
        		picker.show();
        		break;

    		default:
            	super.onClick(v);
            	break;
        }
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_place);
        
        jingView = (EditText)findViewById(R.id.jingView);
        weiView = (EditText)findViewById(R.id.weiView);
        placeView = (EditText)findViewById(R.id.placeView);

        // 读取原始属性
        CalendarDateTime timeVo = KeLiRepository.draft;
        // Double.toString writes, for example, 116.4 as "116.4", which parseDouble reads back
        // unchanged on OK.
        jingView.setText(Double.toString(timeVo.longitude));
        weiView.setText(Double.toString(timeVo.latitude));
        placeView.setText(timeVo.homePlace);
    }
	
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults)
    {
    	// Below Android M the callback does nothing, and the superclass method is not called
    	// either.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    	{
	    	List<String> permList = new ArrayList<>(permissions.length);
	    	// index is advanced before each check, so it stays aligned with permissions. For
	    	// example, grantResults {GRANTED, DENIED} adds only permissions[1] to the list.
	    	int index = -1;
	    	for(int result : grantResults)
	    	{
	    		index++;
	    		if(result != PackageManager.PERMISSION_GRANTED)
	    		{
	    			permList.add(permissions[index]);
	    		}
	    	}
	    	
	    	if(permList.size() > 0)
	    	{
	    		// Lists the names of the denied permissions in one error dialog.
	    		AppHelper.showErrorDialog(this, getString(R.string.not_permission_granted, AppHelper.joinResourceStrings(this, permList)));
	    	}
	    	
	    	// Request code 100 starts location updates even when some permissions were denied.
	    	switch (requestCode)
	        {
	            case 100:
	            	LocationFinder.startLocationUpdates(this);
	                break;
	        }
	    	
	    	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    	}
    }
}
