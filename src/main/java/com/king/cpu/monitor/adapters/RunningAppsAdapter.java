/*
 * Lists running apps as rows, each showing an app's icon and its trimmed label in a shared
 * typeface. It reads items straight from the list handed to the constructor, so row count and
 * contents follow that list object. getView reuses recycled row views through a ViewHolder kept in
 * each view's tag. Tapping a row stores its position in the static selected_position field.
 * Exceptions in the constructor and in getView are caught and printed rather than passed on.
 */
package com.king.cpu.monitor.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.king.cpu.monitor.KingsHelper;
import com.king.cpu.monitor.R;
import com.king.cpu.monitor.classes.RunningAppData;

import java.util.ArrayList;

public class RunningAppsAdapter extends BaseAdapter {
	/**
	 * The inflater and context belong to each adapter; the selected position and the font are
	 * static, so every new adapter replaces the font used by all instances.
	 */
	public LayoutInflater mInflater;
	/**
	 * Holds the item bound by the latest getView call and is overwritten on every call, so it does
	 * not belong to any particular row.
	 */
	RunningAppData all_apps_data;
	public Context context;
	public static int selected_position;
	ArrayList<RunningAppData> array_all_apps = new ArrayList<RunningAppData>();

	public RunningAppsAdapter(Context c,int runningAppsNumber,ArrayList<RunningAppData> array ) {
		try {
			context = c;

			// From here on the adapter works on the caller's list, not the empty list created at
			// declaration.
			this.array_all_apps=array;
			// If loading the font throws, the catch also skips the inflater lookup below, leaving
			// mInflater null for later getView calls.
			font_type = Typeface.createFromAsset(context.getAssets(),KingsHelper.roboto_font_path);
			mInflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return array_all_apps.size();
	}

	@Override
	public RunningAppData getItem(int position) {
		return array_all_apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public class ViewHolder {
		ImageView img_app_icon;
		RelativeLayout rel_main_layout;
		TextView txt_app_name;
	}

	public static Typeface font_type;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holderAllApps = null;

		try {
			// A null convertView means no recycled row exists, so a new row is inflated and its
			// child views are looked up once and cached in the tag.
			if (convertView == null) {
				holderAllApps = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.running_apps_row, null);
				holderAllApps.rel_main_layout = (RelativeLayout) convertView
						.findViewById(R.id.runningapps_row_main_layout);
				holderAllApps.img_app_icon = (ImageView) convertView
						.findViewById(R.id.runningapps_row_image);
				holderAllApps.txt_app_name = (TextView) convertView
						.findViewById(R.id.runningapps_row_txt_name);
				convertView.setTag(holderAllApps);

			} else {
				// A recycled row already carries the ViewHolder set when it was first inflated,
				// which avoids repeating the findViewById lookups.
				holderAllApps = (ViewHolder) convertView.getTag();
			}

			// A null label makes trim throw before the icon is set, so a recycled row keeps its
			// previous icon and name and the catch only prints the error.
			all_apps_data = getItem(position);

			/**** Get App Label ****/
			final String appName = all_apps_data.label.trim();
			/**** Get App Icon ****/
			Drawable theAppIcon = all_apps_data.icon;

			/**** Set Values To ListView Row ****/
			holderAllApps.img_app_icon.setImageDrawable(theAppIcon);
			holderAllApps.txt_app_name.setTypeface(font_type);
			holderAllApps.txt_app_name.setText(appName);
			
			
			
			// The listener is replaced on every bind, so a recycled row records the position it
			// shows now rather than the one it was first created for.
			holderAllApps.rel_main_layout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selected_position = position;
							
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

}
