/*
 * Keeps a single process-wide writable SQLite handle for the logged-in user's message database,
 * which the DAO subclasses reuse through the shared dao field. openDB opens it lazily and reopens
 * it after it has been closed, and closeDB closes it and clears the field.
 */
package com.sl.project.midas.im.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sl.project.midas.business.user.User;

/**
 * 数据库操作
 */
public class BaseDAO{

	public static SQLiteDatabase dao;
	
	private static final Object obj = new Object();
	
	/**
	 * 获取dao
	 * @param context
	 * @return
	 */
	public static SQLiteDatabase openDB(Context context){
		synchronized (obj) {
			// When no user is logged in, dao is returned unchanged, so the caller gets null or
			// whatever handle was opened earlier.
			if (User.getInstince().isLoginState()) {
				String userId = User.getInstince().getUserLogin().id;
				if (dao == null) {
					dao = new DBOpenHelper(context, userId).getWritableDatabase();
				} else {
					if (!dao.isOpen()) {
						dao = new DBOpenHelper(context, userId).getWritableDatabase();
					}
				}
			}
			return dao;
		}
	}
	
	/**
	 * 关闭数据库
	 */
	public static void closeDB(){
		if (dao != null) {
			dao.close();
			dao = null;
		}
	}
}
