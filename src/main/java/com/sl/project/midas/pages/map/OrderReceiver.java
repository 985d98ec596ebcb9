/*
 * Listens for order broadcasts on the context given at construction. It parses each intent's JSON
 * string extra into an OrderMsg, passes it to the listener if one is set, and plays a notification
 * sound. registerself and unregisterself are called in pairs on the same instance.
 */
package com.sl.project.midas.pages.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;

import com.sollavo.crazyad.merchant.R;
import com.sl.project.midas.pages.map.model.OrderMsg;
import com.sl.project.midas.utils.SerializeUtils;

public class OrderReceiver extends BroadcastReceiver {

	public static final String CONST_HAS_ORDER = "com.sollavo.crazyad.merchanthas.order";
	public static final String KEY_MSG_STRING = "key_msg_string";
	private Context mContext;
	/**
	 * Matches only the CONST_HAS_ORDER action, so onReceive sees no other broadcasts.
	 */
	private IntentFilter mOrderIntentFilter;
	private OrderGettingsListener mOrderGettingsListener;

	public void setOrderGettingsListener(OrderGettingsListener listener) {
		mOrderGettingsListener = listener;
	}

	public OrderReceiver(Context context) {
		mContext = context;
		mOrderIntentFilter = new IntentFilter();
		mOrderIntentFilter.addAction(CONST_HAS_ORDER);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String msgString = intent.getStringExtra(KEY_MSG_STRING);
		OrderMsg order = SerializeUtils.fromJson(msgString, OrderMsg.class);

		// With no listener set, the order is dropped but the sound still plays.
		if (mOrderGettingsListener != null) {
			mOrderGettingsListener.getOrder(order);
		}
		// 播放接单提示音，播完释放
		MediaPlayer player = MediaPlayer.create(mContext, R.raw.msg_received);
		// A new player is made for each broadcast, and each one releases itself when playback
		// completes.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();

	}

	public void registerself() {
		mContext.registerReceiver(this, mOrderIntentFilter);
	}

	public void unregisterself() {
		mContext.unregisterReceiver(this);
	}

	public interface OrderGettingsListener {

		void getOrder(OrderMsg orderMsg);
	}
}
