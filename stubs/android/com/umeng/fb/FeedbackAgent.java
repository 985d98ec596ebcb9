package com.umeng.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Umeng feedback's FeedbackAgent. There is no feedback server: the conversation is
 * the feedback sent from this device, kept in the app's shared preferences; sync() reloads it.
 * startFeedbackActivity() opens the stand-in's own screen, FeedbackActivity.
 */
public class FeedbackAgent {

	private static final String PREFS = "umeng_feedback";
	private static final String KEY_CONVERSATION = "conversation";

	private final Context mContext;
	private final List<String> mConversation = new ArrayList<String>();

	public FeedbackAgent(Context context) {
		mContext = context;
		sync();
	}

	/** 重新读取已发送的反馈 */
	public void sync() {
		mConversation.clear();
		try {
			JSONArray array = new JSONArray(prefs().getString(KEY_CONVERSATION, "[]"));
			for (int i = 0; i < array.length(); i++) {
				mConversation.add(array.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void startFeedbackActivity() {
		Intent intent = new Intent(mContext, FeedbackActivity.class);
		if (!(mContext instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		mContext.startActivity(intent);
	}

	/** The feedback sent so far, oldest first. */
	public List<String> getConversation() {
		return mConversation;
	}

	/** Sends (stores) one piece of feedback. */
	public void sendFeedback(String text) {
		mConversation.add(text);
		prefs().edit().putString(KEY_CONVERSATION, new JSONArray(mConversation).toString()).apply();
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
