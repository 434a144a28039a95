/*
 * Serves province, city and district lists for a cascading picker from one raw text resource,
 * cached statically in cityRows by loadData. Each row holds tab-separated fields: province, city,
 * district and two further district values. The lookups scan rows in order and treat a change in
 * the first field as a new group, so rows must stay grouped by province and then by city. loadData
 * has to run before any lookup.
 */
package framework.picker;

import android.content.Context;

import java.util.ArrayList;

import app.divination.R;

import app.util.AppHelper;

/**
 * 省市区级联数据
 */
public class CityData {

    /**
     * 城市信息数据
     */
    public static String[] cityRows = null;

    /**
     * 获取省列表
     */
    public static ArrayList getProvinces() {
        // Only consecutive repeats are dropped, so a province whose rows were split apart would be
        // listed twice.
        ArrayList provinces = new ArrayList(32);
        String prevProvince = null;
        for (String row : cityRows) {
            String province = row.split("\t")[0];
            if (!province.equals(prevProvince)) {
                provinces.add(province);
            } else {
                province = prevProvince;
            }
            prevProvince = province;
        }
        return provinces;
    }

    /**
     * 获取某省的市列表
     */
    public static ArrayList getCities(String provinceNameKey) {
        ArrayList cities = new ArrayList(30);
        String prevCity = null;
        boolean found = false;
        for (String row : cityRows) {
            String[] detail = row.split("\t");
            String provinceName = detail[0];
            if (provinceNameKey.equals(provinceName)) {
                found = true;
                String cityName = detail[1];
                // Several district rows share one city, so a city is added only when it differs
                // from the one just added.
                if (!cityName.equals(prevCity)) {
                    cities.add(cityName);
                    prevCity = cityName;
                }
            } else if (found) {
                break; //省份已经找到，并且下一个省份开始时，停止循环
            }
        }
        return cities;
    }

    /**
     * 获取市下的区列表
     */
    public static ArrayList getDistricts(String provinceNameKey, String cityNameKey) {
        ArrayList districts = new ArrayList(30);
        String prevDistrict = null;
        boolean found = false;
        for (String row : cityRows) {
            String[] detail = row.split("\t");
            if (provinceNameKey.equals(detail[0]) && cityNameKey.equals(detail[1])) {
                found = true;
                String districtName = detail[2];
                if (!districtName.equals(prevDistrict)) {
                    // Each entry is a String[] of the district name plus the fourth and fifth
                    // fields, which CityPickerView passes back on confirm.
                    districts.add(new String[]{districtName, detail[3], detail[4]});
                    prevDistrict = districtName;
                }
            } else if (found) {
                break;
            }
        }
        return districts;
    }

    /**
     * 加载数据
     */
    public static void loadData(Context context) {
        // Loads once per process; later calls reuse the cached array even when given another
        // Context.
        if (cityRows == null) {
            cityRows = AppHelper.readStream(context.getResources().openRawResource(R.raw.city)).split("\n");
        }
    }

}
