/*
 * Lists the city names from the citys array with the located city moved to the top, and returns
 * the tapped name to the caller as the city extra.
 */
package com.sollavo.crazyad.choosecity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sollavo.crazyad.merchant.R;
import com.sl.project.midas.application.ProjectApp;
import com.sl.project.midas.pages.BaseActivity;
import com.sl.project.midas.utils.Utils;
import com.sl.project.midas.views.HeaderBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择城市：定位到的城市排在最前，点选后以结果码1和"city"返回
 */
public class ChooseCityActivity extends BaseActivity {

	private List<String> mCities;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_city);

		HeaderBar headerBar = (HeaderBar) findViewById(R.id.header_bar);
		headerBar.setTitle(R.string.choose_cities);
		headerBar.setLeftButtonOnClickedListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		}, -1);

		// Copied into an ArrayList because the Arrays.asList view is fixed-size, and the remove
		// and add below would throw on it.
		mCities = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.citys)));
		if (Utils.isNotBlankString(ProjectApp.sMyLocationCity)) {
			// Removing first keeps the located city from appearing twice; if it is not in the
			// array, it is still added at the top.
			mCities.remove(ProjectApp.sMyLocationCity);
			mCities.add(0, ProjectApp.sMyLocationCity);
		}

		ListView listView = (ListView) findViewById(R.id.lv_city);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mCities));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The adapter is backed by mCities, so the clicked position indexes the same list.
				intent.putExtra("city", mCities.get(position));
				setResult(1, intent); // RegisterActivity只认结果码1
				finish();
			}
		});
	}
}
