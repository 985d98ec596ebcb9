/*
 * Wraps a pull-to-refresh list that shows one chat room's messages through ChatListAdapter and
 * pages in older history from MsgDAO. init must run first, because it creates the adapter that
 * every forwarding method uses. Each pull, and an init with nothing cached, starts a background
 * thread that reads up to 10 rows at the adapter's current database offset and posts them to a
 * Handler. The Handler prepends the rows, restores normal scrolling and ends the refresh. A
 * volatile flag skips a new read while an earlier one is still pending.
 */
package com.sl.project.midas.im.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sollavo.crazyad.cache.ImageFetcher;
import com.sl.project.midas.im.dao.MsgDAO;
import com.sl.project.midas.im.model.Msg;
import com.sl.project.midas.im.util.AudioUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatListView extends PullToRefreshListView {
    private String chatroom;
    /**
     * Collects every page loaded so far. If init runs again while this holds rows, they are handed
     * to the new adapter instead of querying the database.
     */
    private List<Msg> msgList = new ArrayList<Msg>();
    private volatile boolean isRequesting = false;
    private ChatListAdapter mAdapter;
    private Context mContext;

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                requestData();
            }
        });
        // Keeps the list scrolled to the bottom as rows are added.
        getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        ILoadingLayout proxy = getLoadingLayoutProxy();
        proxy.setPullLabel("下拉加载更多聊天记录");
        proxy.setReleaseLabel("放开加载");
    }

    public void setTranscriptMode(int mode) {
        getRefreshableView().setTranscriptMode(mode);
    }

    /**
     * 初始化ui 绑定adapter
     *
     * @param chatroom
     * @param fether
     * @param audio
     */
    public void init(String chatroom, ImageFetcher fether, AudioUtils audio) {
        this.chatroom = chatroom;
        mAdapter = new ChatListAdapter(mContext, fether, audio);
        setAdapter(mAdapter);

        if (msgList == null || msgList.size() == 0) {
            requestData();
        } else {
            mAdapter.addMessagesFromDb(msgList);
        }
    }

    public void removeMsg(Msg msg) {
        mAdapter.removeMsg(msg);
    }

    public void setOnMsgLongClickedListener(ChatListAdapter.OnMsgLongClickedListener listener) {
        mAdapter.setOnMsgLongClickedListener(listener);
    }

    public int addNewMessage(Msg message) {
        return mAdapter.addNewMessage(message);
    }

    public void updateMessageStatus(int msgIndex, String isError) {
        mAdapter.updateMessageStatus(msgIndex, isError);
    }

    public void updateMessageProgressing(int msgIndex, String isProgressing) {
        mAdapter.updateMessageProgressing(msgIndex, isProgressing);
    }

    /**
     * 请求现有数据
     */
    private void requestData() {
        Runnable r = new Runnable() {

            @Override
            public void run() {
                // The flag is cleared only by the Handler. A pull made while a read is pending
                // does nothing, and the earlier read ends the refresh.
                if (!isRequesting) {
                    isRequesting = true;
                    Message msg = new Message();
                    // The offset is the adapter's counter and the page size is 10. For example,
                    // with 20 rows listed, rows are read from offset 20.
                    List<Msg> fromDb = MsgDAO.getMsgListWithfilterNum(mContext,
                            chatroom,
                            mAdapter.getMsgFilterIndexInDb(),
                            10);
                    msg.obj = fromDb;
                    // 发送到handler中去
                    mHandler.sendMessage(msg);
                }
            }
        };
        Thread t = new Thread(r);
        t.start();

    }

    /**
     * Created without a Looper argument, so it runs on the thread that built the view. That thread
     * applies the adapter changes and calls onRefreshComplete.
     */
    Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            List<Msg> page = (List<Msg>) msg.obj;
            if (null != page && page.size() > 0) {
                // Stops the list jumping to the bottom when older rows are prepended.
                getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                msgList.addAll(page);
                mAdapter.addMessagesFromDb(page);
            } else if (mAdapter.getCount() > 0) {
                Toast.makeText(mContext,
                        "没有更多了",
                        Toast.LENGTH_SHORT).show();
            }
            onRefreshComplete();
            // Cleared after the page is applied, so the next read sees the updated offset.
            isRequesting = false;
        }
    };

}
