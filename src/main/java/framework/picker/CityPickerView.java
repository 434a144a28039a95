/*
 * Drives a three-wheel province, city and district picker from CityData. The city and district
 * lists are rebuilt whenever a higher wheel moves, and the wheels read their counts and labels
 * from these lists through getColumnSize and formatItem. On confirm it writes a combined place
 * name to the anchor TextView and reports the five selected values to the listener.
 */
package framework.picker;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.contrarywind.view.WheelView;

import app.util.StringUtils;

import java.util.ArrayList;

/**
 * 省市区级联选择器
 */
public class CityPickerView extends PickerViewBase {

    /**
     * These lists are filled by initData, which the base constructor calls before this class's
     * field initializers would run; giving them an initializer would wipe the loaded data.
     */
    private ArrayList provinces;
    private ArrayList cities;
    private ArrayList districts;

    /**
     * 构造函数
     */
    public CityPickerView(Context context, OnPickedListener listener, TextView anchorView) {
        super(context, null, listener, anchorView, null);

        for (WheelView wheelView : wheelViews) {
            wheelView.setCurrentItem(0);
        }
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData(Context context) {
        CityData.loadData(context);
        provinces = CityData.getProvinces();
        // Starts on the first province and its first city so the lower wheels have data before any
        // scroll.
        String provinceName = (String)provinces.get(0);
        cities = CityData.getCities(provinceName);
        districts = CityData.getDistricts(provinceName, (String)cities.get(0));
    }

    /**
     * 滚轮滚动
     */
    @Override
    protected void onWheelScrolled(WheelView wheelView, int column, int itemIndex) {
        String provinceName = (String)provinces.get(wheelViews[0].getCurrentItem());
        int cityIndex = wheelViews[1].getCurrentItem();
        if (column == 0) {
            cities = CityData.getCities(provinceName);
            // The city wheel keeps its old index when the province changes; if the new province
            // has fewer cities, e.g. index 8 with only 5 cities, city 0 is used and the wheel is
            // reset to it.
            String cityName = cityIndex < cities.size() ? (String)cities.get(cityIndex) : (String)cities.get(0);
            if (cityIndex >= cities.size()) {
                wheelViews[1].setCurrentItem(0);
            }
            districts = CityData.getDistricts(provinceName, cityName);
            // Both lower wheels are redrawn so their counts and labels come from the new lists.
            wheelViews[1].invalidate();
            wheelViews[2].invalidate();
        } else if (column == 1) {
            String cityName = cityIndex < cities.size() ? (String)cities.get(cityIndex) : (String)cities.get(0);
            if (cityIndex >= cities.size()) {
                wheelViews[1].setCurrentItem(0);
            }
            districts = CityData.getDistricts(provinceName, cityName);
            wheelViews[2].invalidate();
        }
    }

    /**
     * 格式化项文字内容
     */
    @Override
    protected String formatItem(WheelView wheelView, int column, int itemIndex) {
        String text;
        switch (column) {
            case 0:
                text = (String)provinces.get(itemIndex);
                break;
            case 1:
                text = (String)cities.get(itemIndex);
                break;
            default:
                text = ((String[])districts.get(itemIndex))[0];
                break;
        }
        return text;
    }

    /**
     * 点击确定
     */
    @Override
    protected void onConfirm(View view) {
        String provinceName = (String)provinces.get(wheelViews[0].getCurrentItem());
        String cityName = (String)cities.get(wheelViews[1].getCurrentItem());
        String[] districtDetail = (String[])districts.get(wheelViews[2].getCurrentItem());
        String districtName = districtDetail[0];
        //显示文字
        String result = provinceName;
        // The city and district names are appended only when the contains check against the name
        // above them fails, so a repeated name is not written twice.
        if (!StringUtils.contains(provinceName, cityName)) {
            result += cityName;
        }
        if (!StringUtils.contains(cityName, districtName)) {
            result += districtName;
        }
        if (anchorView instanceof TextView) {
            ((TextView)anchorView).setText(result);
        }
        //返回数据
        notifyResult(new Object[]{ provinceName, cityName, districtName, districtDetail[1], districtDetail[2] });
    }

    /**
     * 某个滚轮的项数
     */
    @Override
    protected int getColumnSize(WheelView wheelView, int column) {
        switch (column) {
            case 0:
                return provinces.size();
            case 1:
                return cities.size();
            default:
                return districts.size();
        }
    }

}
