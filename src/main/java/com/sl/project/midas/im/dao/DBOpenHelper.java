/*
 * Creates and versions the per-user message database, which holds one msg table built from the
 * column-name constants that MsgDAO also uses. The constructor names the file after the given id,
 * onCreate builds the table, and onUpgrade runs when an existing file has an older schema version.
 */
package com.sl.project.midas.im.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBOpenHelper extends SQLiteOpenHelper {

	// 版本号,修改数据库时需要修改
	private static int version = 3;

	// msg表
	public static String TABLE_MSG = "msg";
	public static String MSG_ID = "msgid";
	public static String MSG_CHATROOM = "chat_room";
	public static String MSG_TYPE = "type";
	public static String MSG_CONTENT = "content";
	public static String MSG_ADDTIME = "add_time";
	public static String MSG_STATUS = "status";

	public static String MSG_CONTENT_TYPE = "content_type";
	public static String MSG_CONTENT_LENGTH = "content_length";
	public static String MSG_PROGRESSING = "progressing";

	/**
	 * Declares nine columns in a fixed order, msgid through progressing; MsgDAO reads query
	 * results by column index 0 to 8, so reordering or inserting columns here shifts those reads.
	 */
	public static String MSG_SQL = "create table " + TABLE_MSG + " ("
			+ MSG_ID + " string primary key , " + MSG_CHATROOM + " text, "
			+ MSG_TYPE + " text, " + MSG_CONTENT + " text, " + MSG_ADDTIME
			+ " text, " + MSG_STATUS + " text," + MSG_CONTENT_TYPE
			+ " text," + MSG_CONTENT_LENGTH + " text," + MSG_PROGRESSING
			+ " text )";

	public DBOpenHelper(Context context, String databaseName) {
		// The database name gets ".db" appended, so a user id of "42" opens the file 42.db, giving
		// each user a separate file.
		super(context, databaseName + ".db", null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(MSG_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e("!!!!!!", "database onUpgrade oldVersion=" + oldVersion
				+ " newVersion=" + newVersion);
		if (version < 3) { // database version 修改到哪个版本，就得写上对应的version条件
			db.beginTransaction();
			try {
				db.execSQL("ALTER TABLE " + TABLE_MSG + " ADD COLUMN "
						+ MSG_CONTENT_TYPE + " text;");
				db.execSQL("ALTER TABLE " + TABLE_MSG + " ADD COLUMN "
						+ MSG_CONTENT_LENGTH + " text;");
				db.execSQL("ALTER TABLE " + TABLE_MSG + " ADD COLUMN "
						+ MSG_PROGRESSING + " text;");
				db.setTransactionSuccessful();
				version = 3;
			} catch (SQLException e) {

			} finally {
				db.endTransaction();
			}

		}
		// Whatever the ALTER block did, every upgrade ends by dropping msg and rebuilding it
		// through onCreate, so stored messages do not survive a version change.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MSG);
		onCreate(db);
	}
}
