/*
 * Reads and writes chat messages in the msg table through the shared handle from BaseDAO. Each
 * public method takes this class's lock, calls openDB so the dao field points at an open database,
 * and then runs one query or write. Rows map to Msg objects column by column in the order set by
 * DBOpenHelper.MSG_SQL, and reading a page of messages also marks the unread ones among them as
 * read.
 */
package com.sl.project.midas.im.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.sl.project.midas.im.model.Msg;
import com.sl.project.midas.im.util.MsgComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MsgDAO extends BaseDAO {

	/**
	 * This lock serialises the methods of this class only; openDB takes BaseDAO's separate lock
	 * inside it.
	 */
	private static final Object obj = new Object();

	/**
	 * 插入一条记录
	 * 
	 * @param context
	 * @param msg
	 * @return
	 */
	public static long insertMsg(Context context, Msg msg) {
		synchronized (obj) {
			// The return value is ignored, and the statements below use the dao field that openDB
			// has just refreshed.
			openDB(context);
			ContentValues values = new ContentValues();
			values.put(DBOpenHelper.MSG_ID, msg.getMsgid());
			values.put(DBOpenHelper.MSG_CHATROOM, msg.getChatroom());
			values.put(DBOpenHelper.MSG_TYPE, msg.getType());
			values.put(DBOpenHelper.MSG_CONTENT, msg.getMsg());
			values.put(DBOpenHelper.MSG_ADDTIME, msg.getDate());
			values.put(DBOpenHelper.MSG_STATUS, msg.getStatus());
			values.put(DBOpenHelper.MSG_CONTENT_TYPE, msg.getContentType());
			values.put(DBOpenHelper.MSG_CONTENT_LENGTH, msg.getContentLength());
			values.put(DBOpenHelper.MSG_PROGRESSING, msg.getProgressing());
			// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails, for example
			// when a row with the same msgid primary key already exists.
			return dao.insert(DBOpenHelper.TABLE_MSG, null, values);
		}
	}

	/**
	 * 根据msgId删除消息
	 * 
	 * @param context
	 * @param msgId
	 */
	public static void deleteMsg(Context context, String msgId) {
		synchronized (obj) {
			openDB(context);
			String where = null;
			String[] whereArgs = null;

			// A null msgId leaves the where clause null, so the delete removes every row in msg.
			if (msgId != null) {
				where = DBOpenHelper.MSG_ID + " = ?";
				whereArgs = new String[] { msgId };
			}
			dao.delete(DBOpenHelper.TABLE_MSG, where, whereArgs);
		}
	}

	/**
	 * 获取所有未读消息数
	 * 
	 * @param context
	 * @return
	 */
	public static int getUnreadMsgNum(Context context, String chatroom) {
		synchronized (obj) {
			openDB(context);
			String where = DBOpenHelper.MSG_CHATROOM + " = ? and "
					+ DBOpenHelper.MSG_STATUS + " = ?";
			// String.valueOf turns a null chatroom into the text "null", so a null argument counts
			// only rows whose chat_room is that literal text.
			Cursor cursor = dao.query(DBOpenHelper.TABLE_MSG, null, where,
					new String[] { String.valueOf(chatroom), "unread" }, null,
					null, null);
			int num = cursor.getCount();
			cursor.close();
			return num;
		}
	}

	/**
	 * 获取消息列表
	 * 
	 * @param context
	 * @param chatroom
	 * @param filterNum
	 * @param msgCount
	 * @return
	 */
	public static List<Msg> getMsgListWithfilterNum(
			Context context, String chatroom, int filterNum, int msgCount) {
		synchronized (obj) {
			Log.e("!!!!!", "filterNum=" + filterNum);
			openDB(context);
			List<Msg> msgList = new ArrayList<Msg>();
			String where = null;
			String[] whereArgs = null;
			if (chatroom != null) {
				where = DBOpenHelper.MSG_CHATROOM + " = ? ";
				whereArgs = new String[] { chatroom };
			}
			// Rows come newest first, so filterNum is how many recent messages to skip and
			// msgCount is the page size; for example, 20 and 10 return the 21st to 30th most
			// recent messages.
			Cursor cursor = dao.query(DBOpenHelper.TABLE_MSG, null, where,
					whereArgs, null, null, DBOpenHelper.MSG_ADDTIME + " desc");
			// If filterNum is at or past the row count, this returns false and the method returns
			// an empty list.
			boolean moveFlag = cursor.moveToPosition(filterNum);
			int count = 0;
			Msg msg = null;

			while (moveFlag && count < msgCount) {
				// The query passed a null projection, so every column is returned in table order,
				// and index 0 is msgid.
				String msgId = cursor.getString(0);
				String charRoom = cursor.getString(1);
				String type = cursor.getString(2);
				String content = cursor.getString(3);
				String addTime = cursor.getString(4);
				String status = cursor.getString(5);

				String contentType = cursor.getString(6);
				String contentLength = cursor.getString(7);
				String progressing = cursor.getString(8);

				msg = new Msg(msgId, charRoom, type, content, addTime, status,
						contentType, contentLength, progressing);
				msgList.add(msg);

				count++;
				moveFlag = cursor.moveToNext();
				// The stored row is switched to "read", but the Msg already added to the list
				// keeps the "unread" status it was built with.
				if (status.equals("unread")) {
					ContentValues values = new ContentValues();
					values.put(DBOpenHelper.MSG_STATUS, "read");
					dao.update(DBOpenHelper.TABLE_MSG, values,
							DBOpenHelper.MSG_ID + "= ?",
							new String[] { String.valueOf(msgId) });
				}
			}
			// The page was fetched newest first and is sorted back to ascending date before it is
			// returned.
			Collections.sort(msgList, new MsgComparator());
			cursor.close();
			return msgList;
		}
	}

	/**
	 * 更新消息状态
	 * 
	 * @param context
	 * @param msgId
	 * @param status
	 */
	public static void updateMsgStatus(Context context, String msgId,
			String status) {
		synchronized (obj) {
			openDB(context);
			ContentValues values = new ContentValues();
			values.put(DBOpenHelper.MSG_STATUS, status);
			String where = DBOpenHelper.MSG_ID + "= ?";
			dao.update(DBOpenHelper.TABLE_MSG, values, where,
					new String[] { String.valueOf(msgId) });
		}
	}

	/**
	 * 更新消息发送进度
	 * 
	 * @param context
	 * @param msgId
	 * @param progressing
	 */
	public static void updateMsgProgressing(Context context, String msgId,
			String progressing) {
		synchronized (obj) {
			openDB(context);
			ContentValues values = new ContentValues();
			values.put(DBOpenHelper.MSG_PROGRESSING, progressing);
			String where = DBOpenHelper.MSG_ID + "= ?";
			dao.update(DBOpenHelper.TABLE_MSG, values, where,
					new String[] { String.valueOf(msgId) });
		}
	}

}
