/*
 * Backs a chat list with an in-memory list of Msg objects and builds one incoming or outgoing
 * bubble row per message, filled with text, an audio duration or a resized picture. Each method
 * that changes the list also mirrors the change through MsgDAO and then calls
 * notifyDataSetChanged. A running counter tracks how many listed rows also exist in the database,
 * and the caller passes it as the offset when loading the next older page. Clicking a row plays
 * its audio or opens a picture screen, and a long click is handed to a registered listener.
 */
package com.sl.project.midas.im.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollavo.crazyad.cache.ImageFetcher;
import com.sollavo.crazyad.cache.ImageWorker;
import com.sollavo.crazyad.merchant.R;
import com.sl.project.midas.im.PicDetailActivity;
import com.sl.project.midas.im.dao.MsgDAO;
import com.sl.project.midas.im.model.Msg;
import com.sl.project.midas.im.util.AudioUtils;
import com.sl.project.midas.im.util.TimeUtils;
import com.sl.project.midas.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ChatListAdapter extends BaseAdapter {

    /**
     * Older database pages are inserted at index 0 and new messages are appended at the end. The
     * list object also serves as the lock for adding, removing and prepending.
     */
    private List<Msg> listMsg = new ArrayList<Msg>();
    private AudioUtils mAudioUtils;
    private Context cxt;
    private LayoutInflater inflater;
    private ImageFetcher mImageFether;
    private OnMsgLongClickedListener mOnMsgLongClickedListener;
    /**
     * 返回数据库filter index
     */
    private int msgFilterIndexInDb;

    /**
     * The counter starts at zero because no database rows are listed yet.
     */
    public ChatListAdapter(Context context, ImageFetcher fether, AudioUtils audio) {
        cxt = context;
        this.mAudioUtils = audio;
        this.mImageFether = fether;
        msgFilterIndexInDb = 0;
        inflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setOnMsgLongClickedListener(OnMsgLongClickedListener mOnMsgLongClickedListener) {
        this.mOnMsgLongClickedListener = mOnMsgLongClickedListener;
    }

    public interface OnMsgLongClickedListener {
        void OnMsgLongClicked(View messageView, Msg message);
    }

    /**
     * Reads two tags that getView sets on the row container: the Msg, and the row's Message holder
     * under the formclient_row_msg key. For audio, the animation is taken from compound drawable
     * slot 2 (right) for outgoing rows and slot 0 (left) for incoming rows, which are the slots
     * where getView placed it.
     */
    View.OnClickListener msgClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.e("!!!!!", "msg onclicked---" + v.getClass().getName());
            Msg chatMsg = (Msg) v.getTag();
            if ("audio".equals(chatMsg.getContentType())) {
                Message msg = (Message) v.getTag(R.id.formclient_row_msg);
                if ("OUT".equals(chatMsg.getType())) {
                    mAudioUtils.startPlayUrl(chatMsg.getMsg(),
                            (AnimationDrawable) msg.msg.getCompoundDrawables()[2], msg.progress);
                } else {
                    mAudioUtils.startPlayUrl(chatMsg.getMsg(),
                            (AnimationDrawable) msg.msg.getCompoundDrawables()[0], msg.progress);
                }
            } else if ("pic".equals(chatMsg.getContentType())) {
                Intent it = new Intent();
                it.setClass(cxt, PicDetailActivity.class);
                it.putExtra("picURL", chatMsg.getMsg());
                cxt.startActivity(it);
            }

        }
    };

    /**
     * Returns false, so the long click is not reported as consumed.
     */
    View.OnLongClickListener msgLongClickListener = new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
            if (mOnMsgLongClickedListener != null) {
                Msg chatMsg = (Msg) v.getTag();
                mOnMsgLongClickedListener.OnMsgLongClicked(v, chatMsg);
            }
            return false;
        }
    };

    /**
     * Caches the child views of one bubble. sentResult is only looked up for outgoing rows and
     * stays null on incoming rows.
     */
    static class Message {
        /**
         * 消息内容
         */
        TextView msg;

        /**
         * 消息时间
         */
        TextView date;

        /**
         * 图片消息
         */
        ImageView pic;

        /**
         * 时间戳
         */
        LinearLayout dateStamp;

        /**
         * 出错结果
         */
        ImageView sentResult;

        /**
         * 进度条
         */
        ProgressBar progress;
    }

    /**
     * Inflates the incoming layout only for type "IN". Any other type, including null, gets the
     * outgoing layout with its send-result icon. The holder is stored on the row under the
     * formclient_row_msg key.
     */
    private View genBubbleView(String msgType) {

        Message msg = new Message();
        View listviewItem;
        if ("IN".equals(msgType)) {
            listviewItem = inflater.inflate(R.layout.im_incomming_msg_view, null);

        } else {
            listviewItem = inflater.inflate(R.layout.im_outgoing_msg_view, null);
            msg.sentResult = (ImageView) listviewItem.findViewById(R.id.send_result);
        }
        msg.date = (TextView) listviewItem.findViewById(R.id.formclient_row_date);
        msg.msg = (TextView) listviewItem.findViewById(R.id.formclient_row_msg);
        msg.pic = (ImageView) listviewItem.findViewById(R.id.pic_msg);
        msg.progress = (ProgressBar) listviewItem.findViewById(R.id.progress);
        msg.dateStamp = (LinearLayout) listviewItem.findViewById(R.id.date_stamp);
        listviewItem.setTag(R.id.formclient_row_msg, msg);
        return listviewItem;
    }

    /**
     * 外部删除消息 从长按中
     *
     * @param msg
     */
    public void removeMsg(Msg msg) {
        // UI线程才能动listMsg,这里主要是为了防止短时间内多次调用addmsg,如果后边的size不一样会出现刷新异常
        synchronized (listMsg) {
            // Keeps the database offset equal to the number of listed rows. The decrement runs
            // whether or not remove finds the message.
            msgFilterIndexInDb--;
            listMsg.remove(msg);
            // 数据库中删除
            MsgDAO.deleteMsg(cxt, msg.getMsgid());
            notifyDataSetChanged();
        }
    }

    /**
     * 外部调用增加消息
     *
     * @return 当前消息的index
     */
    public int addNewMessage(Msg message) {
        // UI线程才能动listMsg,这里主要是为了防止短时间内多次调用addmsg,如果后边的size不一样会出现刷新异常
        synchronized (listMsg) {
            // The new row is also written to the database, so the offset for the next older page
            // grows by one.
            msgFilterIndexInDb++;
            listMsg.add(message);
            MsgDAO.insertMsg(cxt, message);
            notifyDataSetChanged();

            // Callers keep this index for updateMessageStatus and updateMessageProgressing. It
            // points to the same row only while nothing is prepended or removed before it, because
            // addMessagesFromDb shifts every existing index.
            return listMsg.indexOf(message);
        }

    }

    /**
     * getView shows the send-result icon on an outgoing row only when the status equals "error".
     */
    public void updateMessageStatus(int msgIndex, String isError) {
        listMsg.get(msgIndex).setStatus(isError);
        // 数据库更新数据
        MsgDAO.updateMsgStatus(cxt, listMsg.get(msgIndex).getMsgid(), isError);
        notifyDataSetChanged();
    }

    /**
     * getView shows the progress bar only when the value equals "true".
     */
    public void updateMessageProgressing(int msgIndex, String isProgress) {
        listMsg.get(msgIndex).setProgressing(isProgress);
        // 数据库更新数据
        MsgDAO.updateMsgProgressing(cxt, listMsg.get(msgIndex).getMsgid(), isProgress);
        notifyDataSetChanged();
    }

    /**
     * 添加来自数据库的信息
     *
     * @param fromDbList
     */
    public void addMessagesFromDb(List<Msg> fromDbList) {
        // UI线程才能动listMsg,这里主要是为了防止短时间内多次调用addmsg,如果后边的size不一样会出现刷新异常
        synchronized (listMsg) {
            // For example, a counter of 10 plus a 10-row page gives 20, so the next page is read
            // from offset 20.
            msgFilterIndexInDb += fromDbList.size();
            listMsg.addAll(0, fromDbList);
            notifyDataSetChanged();
        }
    }

    public int getMsgFilterIndexInDb() {
        return msgFilterIndexInDb;
    }

    @Override
    public int getCount() {
        return listMsg.size();
    }

    @Override
    public Object getItem(int position) {
        return listMsg.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id changes whenever rows are prepended or removed.
        return position;
    }

    /**
     * Shrinks loaded pictures to a fixed display width while keeping their aspect ratio.
     */
    private ImageWorker.ResizeImageView resizer = new ImageWorker.ResizeImageView() {

        @Override
        public Bitmap resizeImageView(ImageView imagev, Bitmap bitmap) {
            int[] mWH = measureWidthAndHeight(bitmap);
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, mWH[0], mWH[1]);
            return bitmap;
        }

        private int[] measureWidthAndHeight(Bitmap bitmap) {
            int[] mWH = new int[2];
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (width > height) {
                mWH[0] = Utils.dipToPixel(200);
            } else {
                mWH[0] = Utils.dipToPixel(100);
            }
            // Height follows the source ratio. A 400x800 portrait bitmap takes the 100dp width and
            // twice that in height. An 800x400 landscape bitmap takes the 200dp width and half
            // that in height. A square bitmap falls into the 100dp branch.
            mWH[1] = (int) (mWH[0] * ((float) height / width));
            return mWH;
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 先判断类型是收到的还是发出的
        Msg chatMsg = listMsg.get(position);

        // Each call inflates a fresh row and ignores convertView, so the layout always matches the
        // message's direction.
        convertView = genBubbleView(chatMsg.getType());// cerate

        Message msg = (Message) convertView.getTag(R.id.formclient_row_msg);
        LinearLayout item = (LinearLayout) convertView.findViewById(R.id.msg_container);

        item.setOnClickListener(msgClickListener);
        item.setOnLongClickListener(msgLongClickListener);
        // The container carries both tags that the click and long-click listeners read back.
        item.setTag(chatMsg);
        item.setTag(R.id.formclient_row_msg, msg);

        // The first row is compared against an empty previous date. TimeUtils decides from the two
        // dates whether a stamp header is shown, and an empty result hides it.
        String preDate = position <= 0 ? "" : listMsg.get(position - 1).getDate();
        String timeStamp = TimeUtils.getTimeStamp(chatMsg.getDate(), preDate);

        if (TextUtils.isEmpty(timeStamp)) {
            msg.dateStamp.setVisibility(View.GONE);
        } else {
            msg.dateStamp.setVisibility(View.VISIBLE);
            msg.date.setText(timeStamp);
        }

        // Only outgoing rows have the sentResult view, which is why this check is needed.
        if ("OUT".equals(chatMsg.getType())) {
            if ("error".equals(chatMsg.getStatus())) {
                msg.sentResult.setVisibility(View.VISIBLE);
            } else {
                msg.sentResult.setVisibility(View.GONE);
            }
        }
        boolean isProgressing = "true".equals(chatMsg.getProgressing());
        if (isProgressing) {
            msg.progress.setVisibility(View.VISIBLE);
        } else {
            msg.progress.setVisibility(View.GONE);
        }
        if ("pic".equals(chatMsg.getContentType())) {
            msg.pic.setVisibility(View.VISIBLE);
            msg.msg.setVisibility(View.GONE);
            // The fetcher passes the loaded bitmap through resizer before it is shown.
            mImageFether.loadImage(chatMsg.getMsg(), msg.pic, null, null, resizer);
        } else if ("audio".equals(chatMsg.getContentType())) {
            msg.pic.setVisibility(View.GONE);
            msg.msg.setVisibility(View.VISIBLE);
            if ("OUT".equals(chatMsg.getType())) {
                // The animation goes on the right for outgoing rows and on the left for incoming
                // rows, matching the slots the click listener reads.
                msg.msg.setCompoundDrawablesWithIntrinsicBounds(null,
                        null,
                        cxt.getResources().getDrawable(R.anim.audio_self_animation),
                        null);
            } else {
                msg.msg.setCompoundDrawablesWithIntrinsicBounds(cxt.getResources().getDrawable(R.anim.audio_animation),
                        null,
                        null,
                        null);
            }

            // The bubble text is the formatted length of the audio, not its URL.
            msg.msg.setText(AudioUtils.durationToString(chatMsg.getContentLength()));
        } else {
            msg.pic.setVisibility(View.GONE);
            msg.msg.setVisibility(View.VISIBLE);
            msg.msg.setText(chatMsg.getMsg());
        }
        msg.msg.requestLayout();
        return convertView;
    }
}
