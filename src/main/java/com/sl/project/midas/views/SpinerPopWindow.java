/*
 * Popup list of choices: rows come from a SpinerAdapter given through setAdatper, and tapping a
 * row first dismisses the popup and then reports the row's position to the listener. setAdatper
 * has to come before initData, which hands a new list to that adapter.
 */
package com.sl.project.midas.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollavo.crazyad.merchant.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择框：列出文字，点选一项后报告其位置并关闭
 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	public interface OnItemSelectListener {
		void onItemClick(int pos);
	}

	private ListView mListView;
	private SpinerAdapter<String> mAdapter;
	private OnItemSelectListener mItemSelectListener;

	public SpinerPopWindow(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.view_spiner_window, null);
		setContentView(view);
		// Both sizes follow the content, so the popup is as wide as its longest row.
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable with a background, so a touch outside or Back closes it.
		setFocusable(true);
		// A fully transparent color, so the popup draws no background of its own.
		setBackgroundDrawable(new ColorDrawable(0x00000000));

		mListView = (ListView) view.findViewById(R.id.spiner_list);
		mListView.setOnItemClickListener(this);
	}

	public void setAdatper(SpinerAdapter<String> adapter) {
		mAdapter = adapter;
		mListView.setAdapter(adapter);
	}

	public void setItemListener(OnItemSelectListener listener) {
		mItemSelectListener = listener;
	}

	public void initData(List<String> list) {
		// Needs setAdatper first; mAdapter is null until then.
		mAdapter.refreshData(list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Dismissed first, so the listener runs with the popup already closed.
		dismiss();
		if (mItemSelectListener != null) {
			// With no listener set, a tap only closes the popup.
			mItemSelectListener.onItemClick(pos);
		}
	}

	/**
	 * An inner, not static, class: each adapter belongs to a SpinerPopWindow instance and is
	 * created through one, as window.new SpinerAdapter<String>(context).
	 */
	public class SpinerAdapter<T> extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<T> mObjects = new ArrayList<T>();

		public SpinerAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public void refreshData(List<T> objects) {
			// Keeps the caller's list itself rather than a copy, so later changes to that list
			// show after the next notifyDataSetChanged.
			mObjects = objects;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mObjects.size();
		}

		@Override
		public Object getItem(int pos) {
			return mObjects.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.view_spiner_item, parent, false);
			}
			((TextView) convertView).setText(String.valueOf(mObjects.get(pos)));
			return convertView;
		}
	}
}
