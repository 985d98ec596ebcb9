/*
 * Views are built in code with fixed ids and Chinese strings, where the Umeng SDK's screen
 * inflates its own layout resources; the list holds only texts sent from this device, never a
 * reply from the developer.
 */
package com.umeng.fb;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Stand-in for Umeng feedback's FeedbackActivity: a plain screen built in code, the feedback sent
 * so far, an input and a send button. Sending stores the text through FeedbackAgent.
 */
public class FeedbackActivity extends Activity {

	public static final int ID_LIST = 0x0fb00001;
	public static final int ID_INPUT = 0x0fb00002;
	public static final int ID_SEND = 0x0fb00003;

	private FeedbackAgent mAgent;
	private ArrayAdapter<String> mAdapter;
	private EditText mInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAgent = new FeedbackAgent(this);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		TextView title = new TextView(this);
		title.setText("用户反馈");
		title.setTextSize(20);
		title.setGravity(Gravity.CENTER);
		title.setPadding(0, 24, 0, 24);
		root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		ListView list = new ListView(this);
		list.setId(ID_LIST);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mAgent.getConversation());
		list.setAdapter(mAdapter);
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		mInput = new EditText(this);
		mInput.setId(ID_INPUT);
		mInput.setHint("请输入您的意见和建议");
		root.addView(mInput, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		Button send = new Button(this);
		send.setId(ID_SEND);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		root.addView(send, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}

	private void send() {
		String text = mInput.getText().toString().trim();
		if (text.length() == 0) {
			Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
			return;
		}
		mAgent.sendFeedback(text);
		mAdapter.notifyDataSetChanged();
		mInput.setText("");
		Toast.makeText(this, "感谢您的反馈！", Toast.LENGTH_SHORT).show();
	}
}
