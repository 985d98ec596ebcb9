/*
 * Runs the chat screen for one order: typed text sent with Enter, press-and-hold voice recordings,
 * and pictures from the camera or gallery. Each outgoing message is first added to the list to get
 * its row index. Files are then uploaded through UploadUtil, and uploadFilHandler turns the reply
 * into a file URL that is sent as the message body. sendMsg wraps a message in a Smack packet for
 * IMManager, whose callback posts to handler to clear the row's progress flag and mark failures.
 * Incoming messages are accepted only when their chatroom equals the order id, and are posted to
 * handler before the list is touched.
 */
package com.sl.project.midas.im;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.sollavo.crazyad.cache.ImageFetcher;
import com.sollavo.crazyad.merchant.R;
import com.sl.project.midas.business.user.User;
import com.sl.project.midas.im.model.Msg;
import com.sl.project.midas.im.util.AudioUtils;
import com.sl.project.midas.im.util.ChoosePicUtil;
import com.sl.project.midas.im.util.MsgUtils;
import com.sl.project.midas.im.util.TimeUtils;
import com.sl.project.midas.im.util.UploadUtil;
import com.sl.project.midas.im.util.UploadUtil.UploadResult;
import com.sl.project.midas.im.util.XmppTool;
import com.sl.project.midas.im.widget.ChatListAdapter;
import com.sl.project.midas.im.widget.ChatListView;
import com.sl.project.midas.pages.BaseActivity;
import com.sl.project.midas.pages.order.response.APPfindServeListResponse;
import com.sl.project.midas.utils.Utils;
import com.sl.project.midas.views.HeaderBar;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ChatActivity extends BaseActivity implements IMManager.OnMessageReceivedListener {
    /**
     * Read from the "model" intent extra. Its id is the chatroom key and message subject, userId
     * is the recipient, and userName or receivePhone is the title.
     */
    private APPfindServeListResponse.Datum orderModel;
    private ChatListView mChatListView;
    private Button speakBtn;
    private EditText msgText;
    private LinearLayout mMoreOptionsLayout;
    /**
     * Holds the camera target path between launching the camera and onActivityResult, because that
     * result is handled only through this field.
     */
    private String sendFilePath;
    /**
     * Whether the previous touch event was above the button, so ACTION_MOVE updates the hint only
     * when the finger crosses the top edge.
     */
    private boolean isLastSnapUpBtn = false;
    private ImageFetcher mImageFetcher;
    private AudioUtils mAudioUtils;
    private LinearLayout mRecordTips;
    private TextView mRecordTipsText;
    private PopupWindow popWindowMenu;

    private static final int HANDLER_MSG_RECEIVE_MESSAGE = 1;
    private static final int HANDLER_MSG_SEND_MESSAGE_DONE = HANDLER_MSG_RECEIVE_MESSAGE + 1;
    /**
     * These two codes serve as arg1 in handler and as what in uploadFilHandler. Their values
     * overlap the HANDLER_MSG codes and matter only within each handler.
     */
    private static final int MSG_SEND_FAIL = 1;
    private static final int MSG_SEND_SUCCESS = MSG_SEND_FAIL + 1;

    /**
     * Press-and-hold recording: down starts recording, up stops it and sends it unless the finger
     * is above the button, and cancel discards it.
     */
    OnTouchListener touchSpeakBtnListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            boolean isSnapUpBtn = isSnapUp(v, event);

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mRecordTipsText.setText("手指上滑，取消发送");
                    speakBtn.setText("松开 结束");
                    speakBtn.setBackgroundResource(R.drawable.commo_input_pressed_bg);
                    mRecordTipsText.setBackgroundResource(R.color.transparent);
                    mRecordTips.setVisibility(View.VISIBLE);
                    mAudioUtils.startRecord();
                    break;
                case MotionEvent.ACTION_UP:
                    speakBtn.setText("按住 说话");
                    speakBtn.setBackgroundResource(R.drawable.commo_input_bg);
                    mRecordTips.setVisibility(View.GONE);

                    // Recording is stopped on every release. On success reason holds the file
                    // path, and on failure it holds the text shown in the toast.
                    AudioUtils.RecordResult ret = mAudioUtils.stopAndGetRecord();
                    if (!isSnapUpBtn) {
                        if (ret.ret) {
                            // fileType 1 marks audio; the duration travels as the content length
                            // string.
                            startSendFileMsg(ret.reason, 1, String.valueOf(ret.duration));
                        } else {
                            Toast.makeText(ChatActivity.this, ret.reason, Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    // Acts only on a crossing while recording. Returning to the button restores
                    // the normal hint, and moving above it shows the cancel hint on a highlighted
                    // background.
                    if (isLastSnapUpBtn != isSnapUpBtn && mRecordTips.getVisibility() == View.VISIBLE) {
                        if (isLastSnapUpBtn) {
                            speakBtn.setPressed(true);
                            mRecordTipsText.setText("手指上滑，取消发送");
                            mRecordTipsText.setBackgroundResource(R.color.transparent);
                        } else {
                            mRecordTipsText.setText("手指松开，取消发送");
                            mRecordTipsText.setBackgroundResource(R.drawable.record_tips_text_bg);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    speakBtn.setText("按住 说话");
                    speakBtn.setBackgroundResource(R.drawable.commo_input_bg);
                    mRecordTips.setVisibility(View.GONE);
                    // The gesture was taken away, so the recording is stopped without being sent.
                    mAudioUtils.tryStopRecord();
                    break;
            }

            isLastSnapUpBtn = isSnapUpBtn;
            // Returning false lets the button run its own touch handling as well.
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before initView, which passes it to the list view.
        mAudioUtils = new AudioUtils();

        setContentView(R.layout.chat_activity);

        // Must be read before initView, which dereferences it for the list's chatroom id and the
        // title.
        orderModel = (APPfindServeListResponse.Datum) getIntent().getSerializableExtra("model");
        IMManager.getInstance(this).registerMessageListener(this);

        initImageFetcher();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener registered in onCreate, so IMManager stops delivering messages to a
        // destroyed screen.
        IMManager.getInstance(this).unregisterMessageListener(this);
        mImageFetcher.closeCache();
        mAudioUtils.destory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mImageFetcher.setExitTasksEarly(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        mImageFetcher.setPauseWork(false);
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    private void initImageFetcher() {
        mImageFetcher = ImageFetcher.getInstance();
        mImageFetcher.setLoadingImage(R.drawable.image_default);
        // The height of -1 is passed through as given; the width is the screen width.
        mImageFetcher.setDefaultImageSize(Utils.getScreenWidth(this), -1);
    }

    private void initView() {
        mChatListView = (ChatListView) findViewById(R.id.formclient_listview);
        // The order id is the chatroom the list shows and stores messages under.
        mChatListView.init(String.valueOf(orderModel.id), mImageFetcher, mAudioUtils);
        mChatListView.setOnMsgLongClickedListener(new ChatListAdapter.OnMsgLongClickedListener() {
            @Override
            public void OnMsgLongClicked(View v, Msg msg) {
                // Only messages whose status is "error" offer the resend menu.
                if ("error".equals(msg.getStatus())) {
                    showMsgPopMenu(v, msg);
                }
            }
        });

        speakBtn = (Button) findViewById(R.id.speak_btn);
        speakBtn.setOnTouchListener(touchSpeakBtnListener);

        mRecordTips = (LinearLayout) findViewById(R.id.record_tips);
        mRecordTipsText = (TextView) findViewById(R.id.record_tips_text);

        msgText = (EditText) findViewById(R.id.formclient_text);
        msgText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mChatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            }
        });
        msgText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Both key down and key up carry KEYCODE_ENTER. The first event sends and clears
                // the text, so the second finds it empty and sends nothing.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    String content = msgText.getText().toString();
                    if (content.length() > 0) {
                        sendTextMsg(content);
                        msgText.setText("");
                    }
                }
                // Returning false leaves the key event to the EditText as well.
                return false;
            }
        });

        ToggleButton toggleButton = (ToggleButton) findViewById(R.id.chat_toggle);
        toggleButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means keyboard mode, with the text box shown and the keyboard opened.
                // Unchecked switches to the hold-to-speak button and hides the keyboard.
                if (isChecked) {
                    msgText.setVisibility(View.VISIBLE);
                    speakBtn.setVisibility(View.GONE);
                    msgText.requestFocus();
                    Utils.showInputState(ChatActivity.this, msgText.getApplicationWindowToken());
                } else {
                    msgText.setVisibility(View.GONE);
                    msgText.clearFocus();
                    speakBtn.setVisibility(View.VISIBLE);
                    Utils.hideInputState(ChatActivity.this, buttonView.getApplicationWindowToken());
                }
            }
        });
        final HeaderBar headerBar = (HeaderBar) findViewById(R.id.header_bar);
        headerBar.setLeftButtonOnClickedListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, -1);

        initMoreOptions();

        String title = orderModel.userName;
        // Falls back to the receiver's phone number when the order has no user name.
        if (Utils.isBlankString(title)) {
            title = orderModel.receivePhone;
        }
        headerBar.setTitle("和 " + title + " 聊天");
    }

    private boolean isSnapUp(View v, MotionEvent event) {
        // The touch's Y is relative to the button: above its top edge is negative
        return event.getY() < 0;
    }

    private void initMoreOptions() {
        mMoreOptionsLayout = (LinearLayout) findViewById(R.id.more_options);

        findViewById(R.id.chat_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openMoreOptions();
                Utils.hideInputState(ChatActivity.this, view.getApplicationWindowToken());
            }
        });
        findViewById(R.id.more_options_camera).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The path is built from the current time under TAKE_PIC_PATH and kept in
                // sendFilePath for the camera result.
                sendFilePath = Constants.TAKE_PIC_PATH + "/" + TimeUtils.getCurTimeString() + ".jpg";
                ChoosePicUtil.takePicture(ChatActivity.this, new File(sendFilePath));
            }
        });
        findViewById(R.id.more_options_photo).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ChoosePicUtil.choosePicture(ChatActivity.this);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picture taken with the camera (cancelled: nothing to send), or one picked from the gallery
        if (requestCode == ChoosePicUtil.REQUEST_CODE_TAKE_PICTURE && resultCode == RESULT_OK) {
            startSendFileMsg(sendFilePath, 0, "");
        } else if (requestCode == ChoosePicUtil.REQUEST_CODE_CHOOSE_PICTURE) {
            if (data != null) {
                // Converts the gallery URI into a file path so it can be uploaded like a camera
                // picture.
                sendFilePath = ChoosePicUtil.getRealFilePath(this, data.getData());
                startSendFileMsg(sendFilePath, 0, "");
            }
        }
    }

    /**
     * An upload counts as successful only when the reply starts with CRLF followed by "/". For
     * example, "\r\n/f/a.jpg" passes, while an error page does not.
     */
    private boolean checkUploadResult(String result) {
        return result.startsWith("\r\n/");
    }

    /**
     * fileType 1 sends audio; any other value sends a picture. The row is shown at once with the
     * local path and a "true" flag that the handlers later reset through updateMessageProgressing.
     * MsgContainer carries the row index and message through the upload and comes back as the
     * result's obj.
     */
    private void startSendFileMsg(String filePath, int fileType, String fileLength) {
        String contentType = "pic";
        if (fileType == 1) {
            contentType = "audio";
        }
        Msg msg = new Msg(MsgUtils.genMsgId(), String.valueOf(orderModel.id), "OUT",
                filePath, TimeUtils.getCurTimeString(), "read",
                contentType, fileLength,
                "true");
        int msgIndex = mChatListView.addNewMessage(msg);

        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "upload");
        UploadUtil uploadUtil = UploadUtil.getInstance(uploadFilHandler);
        uploadUtil.uploadFile(filePath, fileType, "file",
                Constants.UPLOAD_FILE_URL,
                params, new MsgContainer(msgIndex, msg));
    }

    /**
     * Copies the local message but swaps in the remote URL. It keeps the same row index, so later
     * progress and status updates hit the row already shown.
     */
    private void sendFileMsg(String fileUrl, String contentType, MsgContainer msgContainer) {
        Msg sendMsg = new Msg(msgContainer.msg);
        sendMsg.setMsg(fileUrl);
        sendMsg.setContentType(contentType);
        sendMsg(msgContainer.msgIndex, sendMsg);
    }

    private void openMoreOptions() {
        if (mMoreOptionsLayout.getVisibility() == View.VISIBLE) {
            mMoreOptionsLayout.setVisibility(View.GONE);
        } else {
            mMoreOptionsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Popup with a resend action, 40dp tall, opened from a long-pressed failed message.
     */
    private void showMsgPopMenu(View v, Msg msg) {
        View view = LayoutInflater.from(this).inflate(R.layout.msg_pop_menu, null, false);
        final int height = Utils.dipToPixel(40);
        popWindowMenu = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, height,
                true);
        // A transparent background drawable for the popup.
        ColorDrawable dw = new ColorDrawable(0);
        popWindowMenu.setBackgroundDrawable(dw);
        view.findViewById(R.id.resend).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindowMenu.dismiss();
                resendMsg(msg);
            }
        });
        // showAsDropDown places the popup below the anchor, so shifting it up by the popup height
        // plus the view height puts it just above the view. For example, a 100px view and an 80px
        // popup give a y offset of -180.
        popWindowMenu.showAsDropDown(v, 0, -height - v.getHeight());
    }

    private void resendMsg(Msg msg) {
        // The retry gets a fresh id and timestamp and replaces the failed row, which is removed
        // from the list.
        Msg resendMsg = new Msg(MsgUtils.genMsgId(), String.valueOf(orderModel.id), "OUT",
                msg.getMsg(), TimeUtils.getCurTimeString(), "read",
                msg.getContentType(), msg.getContentLength(),
                "true");
        mChatListView.removeMsg(msg);

        // Local files have to be uploaded again before the message is sent
        if (!"text".equals(resendMsg.getContentType()) && isLocalPath(resendMsg.getMsg())) {
            if ("audio".equals(msg.getContentType())) {
                startSendFileMsg(resendMsg.getMsg(), 1, resendMsg.getContentLength());
            } else if ("pic".equals(resendMsg.getContentType())) {
                startSendFileMsg(resendMsg.getMsg(), 0, resendMsg.getContentLength());
            }
        } else {
            // Text and already-uploaded file URLs are sent directly as a new row.
            sendMsg(mChatListView.addNewMessage(resendMsg), resendMsg);
        }
    }

    /**
     * Only paths under LOCAL_PATH count as local files needing upload.
     */
    private boolean isLocalPath(String url) {
        return url.startsWith(Constants.LOCAL_PATH);
    }

    private void sendMsg(int msgIndex, Msg msg) {
        // Sender and recipient ids are derived from the order's user id and the logged-in user's
        // id.
        String toId = XmppTool.getOpenFireUserId(String.valueOf(orderModel.userId));
        String myId = XmppTool.getOpenFireUserId(User.getInstince().getUserLogin().id);

        org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
        message.setBody(msg.getMsg());
        // The order id goes in the subject, and the content type and length go in packet
        // properties next to the body.
        message.setSubject(String.valueOf(orderModel.id));
        message.setFrom(myId);
        message.setTo(toId);
        message.setType(org.jivesoftware.smack.packet.Message.Type.headline);
        message.setProperty("content_type", msg.getContentType());
        message.setProperty("content_length", msg.getContentLength());

        // The row index goes along so onMessageSentListener can update that row.
        IMManager.getInstance(this).sendMessage(msgIndex, message, onMessageSentListener);
    }

    private void sendTextMsg(String content) {
        Msg msg = new Msg(MsgUtils.genMsgId(), String.valueOf(orderModel.id), "OUT",
                content, TimeUtils.getCurTimeString(), "read",
                "text", "",
                "true");
        sendMsg(mChatListView.addNewMessage(msg), msg);
    }

    @Override
    public boolean onlineMessageReceived(Msg msg) {
        // The return value tells IMManager whether this screen took the message, which happens
        // only when its chatroom matches this order.
        boolean received = true;
        Log.e("!!!!!", "ChatActivity receive online msg[" + msg.getMsgid() + "]");

        if (orderModel != null && String.valueOf(orderModel.id).equals(msg.getChatroom())) {
            Message m = handler.obtainMessage();
            m.what = HANDLER_MSG_RECEIVE_MESSAGE;
            // Marked read because it is shown immediately; the list is changed only from handler.
            msg.setStatus("read");
            m.obj = msg;
            m.sendToTarget();
        } else {
            received = false;
        }

        return received;
    }

    @Override
    public boolean offlineMessageReceived(Msg msg) {
        boolean received = true;
        Log.e("!!!!!", "ChatActivity receive offline msg");

        // Same chatroom filter and handling as for online messages.
        if (orderModel != null && String.valueOf(orderModel.id).equals(msg.getChatroom())) {
            Message m = handler.obtainMessage();
            m.what = HANDLER_MSG_RECEIVE_MESSAGE;
            msg.setStatus("read");
            m.obj = msg;
            m.sendToTarget();
        } else {
            received = false;
        }

        return received;
    }

    private Handler uploadFilHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only MSG_SEND_SUCCESS is handled here; any other what value is ignored. A bad reply
            // marks the row as done and failed.
            switch (msg.what) {
                case MSG_SEND_SUCCESS:
                    UploadResult ret = (UploadResult) msg.obj;
                    if (checkUploadResult(ret.retStr)) {
                        // Every CRLF is stripped and the rest is appended to the file server
                        // address. For example, "\r\n/f/a.jpg" becomes FILE_SERVER_ADDR +
                        // "/f/a.jpg".
                        String url = Constants.FILE_SERVER_ADDR + ret.retStr.replace("\r\n", "");
                        // arg1 == 4 marks an uploaded audio file
                        if (4 == msg.arg1) {
                            sendFileMsg(url, "audio", (MsgContainer) ret.obj);
                        } else {
                            sendFileMsg(url, "pic", (MsgContainer) ret.obj);
                        }
                    } else {
                        mChatListView.updateMessageProgressing(((MsgContainer) ret.obj).msgIndex, "false");
                        mChatListView.updateMessageStatus(((MsgContainer) ret.obj).msgIndex, "error");
                    }
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Does not touch the list itself. It posts the row index, boxed as an Integer, and the outcome
     * as arg1 to handler.
     */
    IMManager.OnMessageSentListener onMessageSentListener = new IMManager.OnMessageSentListener() {
        @Override
        public void onMessageSent(boolean result, int msgIndex,
                                  org.jivesoftware.smack.packet.Message msg) {
            Log.e("!!!!!!", "onMessageSent, ret=" + result);
            Message m = handler.obtainMessage();
            m.what = HANDLER_MSG_SEND_MESSAGE_DONE;
            m.obj = msgIndex;

            if (result) {
                m.arg1 = MSG_SEND_SUCCESS;
            } else {
                m.arg1 = MSG_SEND_FAIL;
            }
            m.sendToTarget();
        }
    };

    /**
     * Created with no looper argument, so it runs on the thread that builds the activity. All list
     * updates from receiving and sending go through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MSG_RECEIVE_MESSAGE:
                    mChatListView.addNewMessage((Msg) msg.obj);
                    break;
                case HANDLER_MSG_SEND_MESSAGE_DONE:
                    // The progress flag is cleared after every send, and the status becomes
                    // "error" only on failure.
                    mChatListView.updateMessageProgressing((Integer) msg.obj, "false");
                    if (msg.arg1 == MSG_SEND_FAIL) {
                        mChatListView.updateMessageStatus((Integer) msg.obj, "error");
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Pairs a list row index with the local message so an upload result can find its row.
     */
    public class MsgContainer {
        public int msgIndex;
        public Msg msg;

        public MsgContainer(int index, Msg msg) {
            msgIndex = index;
            this.msg = msg;
        }
    }
}
