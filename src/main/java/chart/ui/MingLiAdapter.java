/*
 * Builds one two-line HTML row per entry of the fragment's items array. The first line holds name,
 * gender, optional home place and coordinates; the second is a grey line with date and time.
 * getCount and getView read fragment.items on every call, so replacing that array in filterList is
 * enough for the next redraw to show the new set. Each row keeps a MingLiViewHolder as its tag,
 * and the holder's data is refreshed on every bind so the fragment's click and long-click handlers
 * act on the record currently shown.
 */
package chart.ui;

import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.divination.R;

class MingLiAdapter extends BaseAdapter {
	final MingLiListFragment fragment;

	MingLiAdapter(MingLiListFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		return fragment.items.length();
	}

	@Override
	public Object getItem(int pos) {
		return JsonUtils.getJsonObjectAt(fragment.items, pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		JSONObject data = JsonUtils.getJsonObjectAt(fragment.items, pos);
		MingLiViewHolder holder;
		if (convertView == null) {
			holder = new MingLiViewHolder(fragment);
			LayoutInflater inflater = LayoutInflater.from(fragment.activity);
			convertView = inflater.inflate(R.layout.list_item_mingli, null, false);
			TextView titleView = (TextView) convertView.findViewWithTag("title");
			holder.titleView = titleView;
			convertView.setTag(holder);
			// The long-click listener is attached only when a row is inflated, because recycled
			// rows already carry it.
			convertView.setOnLongClickListener(fragment);
		} else {
			holder = (MingLiViewHolder) (convertView.getTag());
		}
		StringBuilder buffer = new StringBuilder();
		String name = JsonUtils.getStringOrDefault(data, "name", null);
		buffer.append(name);
		buffer.append(" ");
		int sex = JsonUtils.getIntOrDefault(data, "sex", 0);
		String genderValue;
		// A sex of 0, which is also the default when the field is missing, picks the first label;
		// any other value picks the second.
		if (sex == 0) {
			genderValue = "男";
		} else {
			genderValue = "女";
		}
		buffer.append(genderValue);
		buffer.append(" ");
		String homePlace = JsonUtils.getStringOrDefault(data, "homePlace", null);
		// The home place is left out when it is absent or stored as the text "null".
		if (homePlace != null && !"null".equals(homePlace)) {
			buffer.append(homePlace);
			buffer.append(" ");
		}
		Double longitude = JsonUtils.getDoubleOrDefault(data, "longitude", Double.valueOf(0.0));
		double lng = longitude.doubleValue();
		buffer.append("经:");
		buffer.append(lng);
		buffer.append(" 纬:");
		Double latitude = JsonUtils.getDoubleOrDefault(data, "latitude", Double.valueOf(0.0));
		double lat = latitude.doubleValue();
		buffer.append(lat);
		buffer.append("<br/>");

		// A missing isYangLi, year, month, day, hour or minute field throws and ends this block,
		// and the row shows whatever was appended before that.
		try {
			buffer.append("<font color=\"#828282\">");
			boolean isGregorian = data.getBoolean("isYangLi");
			if (isGregorian) {
				buffer.append("公历");
				// Both branches build the same date text and differ only in the label; year 1990,
				// month 5 and day 3 give 1990-5-3, and hour 8 with minute 30 gives 8:30:00, with
				// no zero padding added.
				String date = data.get("year") + "-" + data.getString("month") + "-" + data.getString("day");
				buffer.append(date);
			} else {
				buffer.append("农历");
				String date = data.get("year") + "-" + data.getString("month") + "-" + data.getString("day");
				buffer.append(date);
			}
			buffer.append(" ");
			String time = data.getString("hour") + ":" + data.getString("minute") + ":00";
			buffer.append(time);
			buffer.append("</font>");
		} catch (JSONException e) {
		}

		holder.data = data;
		String fullText = buffer.toString();
		Spanned html = Html.fromHtml(fullText);
		holder.titleView.setText(html);
		return convertView;
	}
}
