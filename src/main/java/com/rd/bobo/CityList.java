/*
 * Shows the lines of a raw text resource as a tappable list and returns the chosen line to the
 * caller. onCreate reads the resource as UTF-8, trims each line, skips blank ones and binds the
 * list to the ListView. A tap puts the entry at that position under "city" in the result intent,
 * sets RESULT_OK and closes the screen. If reading fails partway, the list shows the lines read
 * before the error.
 */
package com.rd.bobo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 城市列表，选中的城市以 "city" 返回
 */
public class CityList extends Activity {
	/**
	 * The adapter and the click listener share this one list, so a position the list reports
	 * indexes the same entry that was shown.
	 */
	private List<String> cities = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city_list);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					getResources().openRawResource(R.raw.china_city), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() > 0) {
					cities.add(line.trim());
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ListView listView = (ListView) findViewById(R.id.city_list);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, cities));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("city", cities.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
