/*
 * Fills a month grid. The first seven cells show weekday names, and cells after an offset of
 * GeneralValues.day1 + 5 show day numbers; a day whose month and day match any birth date gets a
 * highlighted background. Month, offset, date format and weekday names come from GeneralValues, so
 * they must be set before the grid draws. The lists sit in static fields, so building a new
 * adapter replaces the data of any earlier one.
 */
package org.zenladex.treesfamilies;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class GridCalendarAdapter extends BaseAdapter {
	private static ArrayList<Integer> listDays;
	private static ArrayList<String> listBirth;

	private static Resources resources;
	private static Activity activity;

	public static class ViewHolder {
		public TextView txtViewDays;
	}

	public GridCalendarAdapter(Activity activity, Resources resources, ArrayList<Integer> listDays, ArrayList<String> listBirth) {
		GridCalendarAdapter.listDays = listDays;
		GridCalendarAdapter.listBirth = listBirth;
		GridCalendarAdapter.resources = resources;
		GridCalendarAdapter.activity = activity;
	}

	public int getCount() {
		return listDays.size();
	}

	public Integer getItem(int position) {
		return listDays.get(position);
	}

	public long getItemId(int position) {
		return 0L;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		LayoutInflater inflater = activity.getLayoutInflater();

		GridCalendarAdapter.ViewHolder holder;
		if (convertView == null) {
			holder = new GridCalendarAdapter.ViewHolder();
			vi = inflater.inflate(R.layout.gridlist_calendar, null);

			holder.txtViewDays = ((TextView) vi.findViewById(R.id.textView1));

			vi.setTag(holder);
		} else {
			holder = (GridCalendarAdapter.ViewHolder) vi.getTag();
		}
		// Text and background are cleared first because a recycled view may carry an earlier
		// cell's day or highlight; cells between the weekday row and the first day stay blank.
		holder.txtViewDays.setText("");
		holder.txtViewDays.setBackgroundColor(0);
		// the first row holds the weekday names
		if ((position >= 0) && (position < 7)) {
			// Positions 0 to 4 get red text, and positions 5 and 6 get the person color.
			if (position < 5) {
				holder.txtViewDays.setTextColor(resources.getColor(R.color.red));
			} else {
				holder.txtViewDays.setTextColor(resources.getColor(R.color.person_foreground));
			}

			holder.txtViewDays.setText(GeneralValues.swek[position]);

			Log.v("===", "=== calendar 1= " + position + " = " + (position - (GeneralValues.day1 + 5)));
		} else if (position > GeneralValues.day1 + 5) {
			String sd = GeneralValues.format;

			boolean flag = false;
			for (int i = 0; i < listBirth.size(); i++) {
				Date date = GeneralUtils.getStringDate(listBirth.get(i), sd);
				if (date == null)
					continue;

				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(date.getTime());

				int m = c.get(Calendar.MONTH);
				int d = c.get(Calendar.DAY_OF_MONTH);

				if ((m == GeneralValues.month) && (d == position - (GeneralValues.day1 + 5))) {
					flag = true;
					break;
				}
			}
			if (flag) {
				holder.txtViewDays.setBackgroundColor(resources.getColor(R.color.person_foreground));

				Log.v("===", "=== calendar 2= " + position + " = " + (position - (GeneralValues.day1 + 5)));
			}

			holder.txtViewDays.setTextColor(resources.getColor(R.color.black));

			holder.txtViewDays.setText("" + (position - (GeneralValues.day1 + 5)));
		}
		return vi;
	}

	private LayoutInflater getSystemService(String layoutInflaterService) {
		return null;
	}
}
