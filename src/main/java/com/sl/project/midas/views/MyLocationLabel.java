/*
 * Inflates my_location_label into itself as children and keeps its title and address text views so
 * callers can set both strings; the layout must contain both ids, or the setters throw.
 */
package com.sl.project.midas.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollavo.crazyad.merchant.R;

public class MyLocationLabel extends LinearLayout {
	private TextView address;
	private TextView title;

	public MyLocationLabel(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.my_location_label, this);
		init();
	}

	private void init() {
		address = (TextView) findViewById(R.id.address);
		title = (TextView) findViewById(R.id.title);
	}
	
	public void setTitle(String text){
		title.setText(text);
	}
	
	public void setAddress(String text){
		address.setText(text);
	}
}
