/*
 * Stores Wi-Fi log records as blobs keyed by a text id in one SQLite table, through static methods
 * that share a single lazily created SQLiteOpenHelper subclass. Most public methods check their
 * arguments, open the database through openWiFiLogDataBase (which also creates the table when it
 * is missing), call one helper method against the helper's shared mSQLiteDatabase, and then close
 * it. getWiFiLogCursor neither opens nor closes, so its caller must call openWiFiLogDataBase
 * before it and closeWiFiLogDataBase after it. A failed open, a failed delete statement or a
 * failed execSQL deletes the whole database file rather than keeping a partial state.
 */
package jp.cyrevik;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Static access layer for the Wi-Fi log database file cyrevik.db. Every public operation
 * opens the database, does one job and closes it again, so no connection is held between calls.
 */
class WiFiLogDBManager {

	/**
	 * Shared by every static method. It is built from the Context of the first call to
	 * openWiFiLogDataBase, and later Contexts are ignored. It holds the one open SQLiteDatabase,
	 * so calls must follow the open, operate, close order and must not overlap.
	 */
	private static WiFiLogSQLiteOpenHelper	mWiFiLogIDSQLiteHelper;

	/**
	 * Returns true only when the file opened and the table exists or was just created. When the
	 * open fails, the database file is deleted, so the next call starts from an empty database.
	 */
	static boolean openWiFiLogDataBase(Context context, boolean readOnly) {
		DebugLog.debugLog("WiFiLogDBManager", "start - openWiFiLogDataBase");
		if (mWiFiLogIDSQLiteHelper == null) {
			mWiFiLogIDSQLiteHelper = new WiFiLogSQLiteOpenHelper(context);
		}
		// openDataBase stores the opened handle inside the helper, and every helper query after
		// this uses that stored handle.
		boolean ret = mWiFiLogIDSQLiteHelper.openDataBase(readOnly);
		if (ret == true) {
			/*
			 * DB is opened. Check wifi log table.
			 */
			final String WIFILOG_TABLE_CHECK =
				"SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='wifilogtable';"; //$NON-NLS-1$

			// onCreate only runs when the file is first created, and it only logs a failed create.
			// This check also covers a file that exists without the table. isTableExist returns
			// true only when COUNT(*) comes back as the string "1".
			if (mWiFiLogIDSQLiteHelper.isTableExist(WIFILOG_TABLE_CHECK) == false) {
				/* No wifi log table */
				/* create wifi log table */
				final String WIFILOG_CREATE_TABLE =
					"create table wifilogtable (" //$NON-NLS-1$
					+ " wifilogid text primary key," //$NON-NLS-1$
					+ "wifilogdata blob not null, " //$NON-NLS-1$
					+ "wifilogversion integer " //$NON-NLS-1$
					+ ");"; //$NON-NLS-1$

				DebugLog.debugLog("WiFiLogDBManager", "wifilogtable not exist"); //$NON-NLS-1$ //$NON-NLS-2$
				// The open result is replaced by the create result. A failed create makes the
				// whole open report false, and execSQL then deletes the file.
				ret = mWiFiLogIDSQLiteHelper.execSQL(WIFILOG_CREATE_TABLE);
			}
		} else {
			// Any open failure, including a SQLiteException caught in openDataBase, removes
			// cyrevik.db.
			deleteDataBase(context);
		}
		DebugLog.debugLog("WiFiLogDBManager", "end - openWiFiLogDataBase"); //$NON-NLS-1$ //$NON-NLS-2$
		return ret;
	}

	/**
	 * Safe to call before any open, because it does nothing while the helper is still null. The
	 * helper's handle is set to null afterwards, so its methods return false or null until the
	 * next open.
	 */
	static void closeWiFiLogDataBase() {
		DebugLog.debugLog("WiFiLogDBManager", "start - closeWiFiLogDataBase"); //$NON-NLS-1$ //$NON-NLS-2$
		if (mWiFiLogIDSQLiteHelper != null) {
			mWiFiLogIDSQLiteHelper.closeDataBase();
		}
		DebugLog.debugLog("WiFiLogDBManager", "end - closeWiFiLogDataBase"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Returns a null list for bad arguments, a failed open or a null cursor, and an empty list for
	 * an empty table. Callers can therefore tell a failure apart from having no logs.
	 */
	static List<String> getWiFiLogIDList(Context context, String tableName) {
		DebugLog.debugLog("WiFiLogDBManager", "start - getWiFiLogIDList"); //$NON-NLS-1$ //$NON-NLS-2$
		if(context == null || tableName == null || tableName.equals("")) { //$NON-NLS-1$
			DebugLog.debugLog("WiFiLogDBManager", "getWiFiLogIDList param error"); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		boolean ret = openWiFiLogDataBase(context, true);
		if(ret == false) {
			DebugLog.debugLog("WiFiLogDBManager", "getWiFiLogIDList openWiFiLogIDDataBase error"); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		// Passing null as the id list selects every row, with columns wifilogid, wifilogdata and
		// wifilogversion in that order, so column 0 below is the id.
		Cursor cursor = mWiFiLogIDSQLiteHelper.getWiFiLogCursor(null, tableName);

		if (cursor == null) {
			DebugLog.debugLog("WiFiLogDBManager", "getWiFiLogIDList Cursor null"); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		List<String> wifilogIDList = new ArrayList<String>();
		int count = cursor.getCount();
		DebugLog.debugLog("WiFiLogDBManager", "getWiFiLogIDList count:"+ count); //$NON-NLS-1$ //$NON-NLS-2$

		// The loop is driven by getCount rather than by moveToNext's result. With a count of 0 the
		// body never runs, so the failed moveToFirst on an empty cursor does no harm.
		cursor.moveToFirst();
		for (int i = 0; i < count; i++) {
			String wifilogID = cursor.getString(0);
			DebugLog.debugLog("WiFiLogDBManager", "getWiFiLogIDList wifilogID:" + wifilogID); //$NON-NLS-1$ //$NON-NLS-2$
			wifilogIDList.add(wifilogID);
			cursor.moveToNext();
		}
		// The cursor is closed before the database, because a cursor reads through the database
		// handle.
		cursor.close();
		closeWiFiLogDataBase();
		DebugLog.debugLog("WiFiLogDBManager", "end - getWiFiLogIDList"); //$NON-NLS-1$ //$NON-NLS-2$
		return wifilogIDList;
	}

	/**
	 * This method neither opens nor closes the database. Call openWiFiLogDataBase first, because
	 * it creates the helper and its handle. The returned cursor belongs to the caller, who must
	 * close it before calling closeWiFiLogDataBase. A null list returns all rows, and a non-null
	 * list returns only the rows whose ids it holds.
	 */
	static Cursor getWiFiLogCursor(Context context, List<String> logIDList, String tableName) {
		DebugLog.debugLog("WiFiLogDBManager", "start - getWiFiLogCursor"); //$NON-NLS-1$ //$NON-NLS-2$
		if(context == null || tableName == null || tableName.equals("")) { //$NON-NLS-1$
			DebugLog.debugLog("WiFiLogDBManager", "getWiFiLogCursor param error"); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		Cursor cursor = mWiFiLogIDSQLiteHelper.getWiFiLogCursor(logIDList, tableName);
		DebugLog.debugLog("WiFiLogDBManager", "end - getWiFiLogCursor"); //$NON-NLS-1$ //$NON-NLS-2$
		return cursor;
	}

	/**
	 * Returns 0 both for an empty table and for any failure, so this count cannot signal an error.
	 */
	static int getWiFiLogIDListNum(Context context, String tableName) {
		DebugLog.debugLog("WiFiLogDBManager", "start - getWiFiLogIDListNum"); //$NON-NLS-1$ //$NON-NLS-2$
		int wifilogIDListNum = 0;
		if(context == null || tableName == null || tableName.equals("")) { //$NON-NLS-1$
			DebugLog.debugLog("WiFiLogDBManager", "getWiFiLogIDListNum param err"); //$NON-NLS-1$ //$NON-NLS-2$
			return wifilogIDListNum;
		}
		boolean ret = openWiFiLogDataBase(context, true);
		if(ret == false) {
			DebugLog.debugLog("WiFiLogDBManager", "getWiFiLogIDListNum openWiFiLogIDDataBase error"); //$NON-NLS-1$ //$NON-NLS-2$
			return wifilogIDListNum;
		}
		Cursor cursor = mWiFiLogIDSQLiteHelper.getWiFiLogCursor(null, tableName);

		if (cursor == null) {
			DebugLog.debugLog("WiFiLogDBManager", "getWiFiLogIDListNum Cursor null"); //$NON-NLS-1$ //$NON-NLS-2$
			return wifilogIDListNum;
		}

		wifilogIDListNum = cursor.getCount();
		cursor.close();
		closeWiFiLogDataBase();
		DebugLog.debugLog("WiFiLogDBManager", "end - getWiFiLogIDListNum" + " wifilogIDListNum:" + wifilogIDListNum); //$NON-NLS-1$ //$NON-NLS-2$
		return wifilogIDListNum;
	}

	/**
	 * Inserts a new row or overwrites the data of an existing row with the same id. It returns
	 * false for bad arguments, a failed writable open, or an insert that reports failure. The
	 * database is opened writable because the helper refuses to write through a read-only handle.
	 */
	static boolean setWiFiLog(Context context, String logId, byte[] wifilogData, String tableName) {
		DebugLog.debugLog("WiFiLogDBManager", "start - setWiFiLog:" + logId); //$NON-NLS-1$ //$NON-NLS-2$
		if(context == null || logId == null || logId.equals("") || wifilogData == null || tableName == null || tableName.equals("")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			DebugLog.debugLog("WiFiLogDBManager", "setWiFiLog param error ret:false"); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}

		boolean ret = openWiFiLogDataBase(context, false);
		if(ret == false) {
			DebugLog.debugLog("WiFiLogDBManager", "setWiFiLog openWiFiLogIDDataBase error"); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}

		ret = mWiFiLogIDSQLiteHelper.setWiFiLog(logId, wifilogData, tableName);

		closeWiFiLogDataBase();
		DebugLog.debugLog("WiFiLogDBManager", "end - setWiFiLog ret:" + ret); //$NON-NLS-1$ //$NON-NLS-2$
		return ret;
	}

	/**
	 * Deletes one row by id and returns false for a null or empty id or table name. A failed
	 * delete statement also deletes the database file.
	 */
	static boolean delete(Context context, String logId, String tableName) {
		DebugLog.debugLog("WiFiLogDBManager", "start - delete"); //$NON-NLS-1$ //$NON-NLS-2$
		if(context == null || logId == null || logId.equals("") || tableName == null || tableName.equals("")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			DebugLog.debugLog("WiFiLogDBManager", "delete param error ret:false"); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}

		boolean ret = openWiFiLogDataBase(context, false);
		if(ret == false) {
			DebugLog.debugLog("WiFiLogDBManager", "delete openWiFiLogDataBase error"); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		ret = mWiFiLogIDSQLiteHelper.deleteWiFiLog(logId, tableName);
		closeWiFiLogDataBase();
		DebugLog.debugLog("WiFiLogDBManager", "end - delete ret:" + ret); //$NON-NLS-1$ //$NON-NLS-2$
		return ret;
	}

	/**
	 * An empty list passes this check, but it produces an empty IN text, which makes deleteExecute
	 * return false without running any SQL.
	 */
	static boolean delete(Context context, List<String> logIDList, String tableName) {
		DebugLog.debugLog("WiFiLogDBManager", "start - delete"); //$NON-NLS-1$ //$NON-NLS-2$
		if(context == null || logIDList == null || tableName == null || tableName.equals("")) { //$NON-NLS-1$ //$NON-NLS-2$
			DebugLog.debugLog("WiFiLogDBManager", "delete param error ret:false"); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}

		boolean ret = openWiFiLogDataBase(context, false);
		if(ret == false) {
			DebugLog.debugLog("WiFiLogDBManager", "delete openWiFiLogDataBase error"); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		ret = mWiFiLogIDSQLiteHelper.deleteWiFiLog(logIDList, tableName);
		closeWiFiLogDataBase();
		DebugLog.debugLog("WiFiLogDBManager", "end - delete ret:" + ret); //$NON-NLS-1$ //$NON-NLS-2$
		return ret;
	}

	/**
	 * The row removed is the one with the smallest wifilogid in SQLite's text order. This is the
	 * oldest row only if ids sort in time order.
	 */
	static boolean deleteOldestWiFiLog(Context context, String tableName) {
		DebugLog.debugLog("WiFiLogDBManager", "start - deleteOldestWiFiLog"); //$NON-NLS-1$ //$NON-NLS-2$
		if(context == null || tableName == null || tableName.equals("")) { //$NON-NLS-1$
			DebugLog.debugLog("WiFiLogDBManager", "deleteOldestWiFiLog param error ret:false"); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}

		boolean ret = openWiFiLogDataBase(context, false);
		if(ret == false) {
			DebugLog.debugLog("WiFiLogDBManager", "deleteOldestWiFiLog openWiFiLogDataBase error"); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		ret = mWiFiLogIDSQLiteHelper.deleteOldestWiFiLog(tableName);
		closeWiFiLogDataBase();
		DebugLog.debugLog("WiFiLogDBManager", "end - deleteOldestWiFiLog ret:" + ret); //$NON-NLS-1$ //$NON-NLS-2$
		return ret;
	}
	/**
	 * Context.deleteDatabase removes the named file with its journal files and returns true only
	 * if the file was deleted. Any open handle in the helper is left as it is.
	 */
	static boolean deleteDataBase(Context context) {
		DebugLog.debugLog("WiFiLogDBManager", "start - deleteDataBase(Context)"); //$NON-NLS-1$ //$NON-NLS-2$

		boolean ret = context.deleteDatabase("cyrevik.db"); //$NON-NLS-1$
		DebugLog.debugLog("WiFiLogDBManager", "end - deleteDataBase(Context) ret = " + ret); //$NON-NLS-1$ //$NON-NLS-2$
		return ret;
	}

	/**
	 * Wraps the platform helper at schema version 1 and keeps the last opened handle in
	 * mSQLiteDatabase, which every method below checks before use.
	 */
	private static class	WiFiLogSQLiteOpenHelper extends SQLiteOpenHelper {

		/**
		 * Kept so that deleteExecute and execSQL can delete the database file from inside the
		 * helper.
		 */
		private	Context mContext;
		private SQLiteDatabase	mSQLiteDatabase = null;

		WiFiLogSQLiteOpenHelper(Context context) {
			super(context, "cyrevik.db", null, 1); //$NON-NLS-1$
			mContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "onCreate"); //$NON-NLS-1$ //$NON-NLS-2$
			/* create table */
			try {
				final String WIFILOG_CREATE_TABLE =
					"create table wifilogtable (" //$NON-NLS-1$
					+ " wifilogid text primary key," //$NON-NLS-1$
					+ "wifilogdata blob not null, " //$NON-NLS-1$
					+ "wifilogversion integer " //$NON-NLS-1$
					+ ");"; //$NON-NLS-1$
				db.execSQL(WIFILOG_CREATE_TABLE);
			} catch (SQLException sqle) {
				DebugLog.errorLog("WiFiLogSQLiteOpenHelper", "SQLException", sqle); //$NON-NLS-1$ //$NON-NLS-2$
			}
			DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "end - onCreate"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "onUpgrade"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "onDowngrade"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		/**
		 * The handle is stored even when it is opened read-only. Write methods check isReadOnly
		 * themselves, while delete and execSQL only check isOpen.
		 */
		boolean openDataBase(boolean readOnly) {
			DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "start - openDataBase"); //$NON-NLS-1$ //$NON-NLS-2$
			try {
				if (readOnly == true) {
					mSQLiteDatabase = super.getReadableDatabase();
					DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "openDataBase getReadableDatabase = " + mSQLiteDatabase); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					mSQLiteDatabase = super.getWritableDatabase();
					DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "openDataBase getWritableDatabase = " + mSQLiteDatabase); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} catch (SQLiteException sqle) {
				DebugLog.errorLog("WiFiLogSQLiteOpenHelper", "SQLiteException", sqle); //$NON-NLS-1$ //$NON-NLS-2$
				DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "end1 - openDataBase(boolean)"); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}
			// Guards against a null return as well as an exception, and both lead to the database
			// file being deleted by the caller.
			if(mSQLiteDatabase == null) {
				DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "mSQLiteDatabase get err"); //$NON-NLS-1$ //$NON-NLS-2$
				DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "end1 - openDataBase"); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}
			DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "end - openDataBase"); //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}

		void closeDataBase() {
			DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "start - closeDataBase"); //$NON-NLS-1$ //$NON-NLS-2$
			if (mSQLiteDatabase != null) {
				mSQLiteDatabase.close();
				mSQLiteDatabase = null;
			}
			DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "end - closeDataBase"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		/**
		 * The update branch changes only wifilogdata and keeps the stored wifilogversion. Only a
		 * new row is stamped with UtilConstants.LOG_VERSION. It returns true after either branch
		 * unless insert reports -1.
		 */
		boolean setWiFiLog(String logId, byte[] wifilogData, String tableName) {
			DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "start - setWiFilog"); //$NON-NLS-1$ //$NON-NLS-2$
			if (mSQLiteDatabase != null ) {
				if (mSQLiteDatabase.isOpen() == true && mSQLiteDatabase.isReadOnly() == false) {
					ContentValues contentVal = new ContentValues();
					// The existence check and the write run as two separate statements, with no
					// transaction around them.
					if(isExist(logId, tableName)) {
						/*
						 * record exists: update data
						 */
						DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "setWiFilog update db"); //$NON-NLS-1$ //$NON-NLS-2$
						contentVal.put("wifilogdata", wifilogData); //$NON-NLS-1$
						String[] whereArgs = {logId};
						mSQLiteDatabase.update(tableName, contentVal, "wifilogid = ?", whereArgs); //$NON-NLS-1$
					} else {
						/*
						 * no record: insert new record
						 */
						DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "setWiFilog insert db"); //$NON-NLS-1$ //$NON-NLS-2$
						contentVal.put("wifilogid", logId); //$NON-NLS-1$
						contentVal.put("wifilogdata", wifilogData); //$NON-NLS-1$
						contentVal.put("wifilogversion", Integer.valueOf(UtilConstants.LOG_VERSION)); //$NON-NLS-1$
						long ret = mSQLiteDatabase.insert(tableName, null, contentVal);
						if (ret < 0) {
							DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "setWiFilog insert db error"); //$NON-NLS-1$ //$NON-NLS-2$
							return false;
						}
					}
					DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "end - setWiFilog"); //$NON-NLS-1$ //$NON-NLS-2$
					return true;
				}
			}
			DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "setWiFilog mSQLiteDatabase err"); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}

		/**
		 * Returns null when no handle is open. With a list, the ids are written as quoted literals
		 * in an IN clause.
		 */
		Cursor getWiFiLogCursor(List<String> wifilogIDList, String tableName) {
			DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "start - getWiFiLogCursor"); //$NON-NLS-1$ //$NON-NLS-2$
			if (mSQLiteDatabase == null || mSQLiteDatabase.isOpen() == false) {
				DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "getWiFiLogCursor mSQLiteDatabase == null"); //$NON-NLS-1$ //$NON-NLS-2$
				return null;
			}
			Cursor cursor = null;
			if( wifilogIDList == null) {
				cursor = mSQLiteDatabase.query(tableName,
						new String[]{"wifilogid", "wifilogdata", "wifilogversion"}, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						null, null, null, null, null);

			} else {
				StringBuilder sb = new StringBuilder();
				String id;
				for(int i = 0; i < wifilogIDList.size(); i++) {
					id = wifilogIDList.get(i);
					sb.append("'"); //$NON-NLS-1$
					/* escape quotes inside the SQL literal */
					sb.append(id == null ? null : id.replace("'", "''")); //$NON-NLS-1$ //$NON-NLS-2$
					sb.append("'"); //$NON-NLS-1$
					if(i < wifilogIDList.size() - 1) {
						sb.append(","); //$NON-NLS-1$
					}
				}
				String sql = "SELECT * " //$NON-NLS-1$
						+ "FROM " + tableName //$NON-NLS-1$
						+ " WHERE " //$NON-NLS-1$
						+ "wifilogid" //$NON-NLS-1$
						+ " IN (" + sb.toString() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
				cursor = mSQLiteDatabase.rawQuery(sql, null);

			}
			DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "end - getWiFiLogCursor"); //$NON-NLS-1$ //$NON-NLS-2$
			return cursor;
		}

		/**
		 * Wraps one id as a quoted literal, in the same way as the list form, and passes it to
		 * deleteExecute. For example, x'y becomes 'x''y'.
		 */
		boolean deleteWiFiLog(String wifilogID, String tableName) {
			DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "start - deleteWiFiLog"); //$NON-NLS-1$ //$NON-NLS-2$
			boolean	ret;
			if (mSQLiteDatabase == null || mSQLiteDatabase.isOpen() == false) {
				DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "deleteWiFiLog mSQLiteDatabase == null"); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}
			StringBuilder sb = new StringBuilder();
			sb.append("'"); //$NON-NLS-1$
			sb.append(wifilogID == null ? null : wifilogID.replace("'", "''")); //$NON-NLS-1$ //$NON-NLS-2$
			sb.append("'"); //$NON-NLS-1$
			DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "deleteWiFiLog in:" + sb); //$NON-NLS-1$ //$NON-NLS-2$
			ret = deleteExecute(sb.toString(), tableName);
			DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "end - deleteWiFiLog"); //$NON-NLS-1$ //$NON-NLS-2$
			return ret;
		}

		/**
		 * Unlike the single-id form, this also rejects a null list or an empty table name before
		 * building the IN text.
		 */
		boolean deleteWiFiLog(List<String> wifilogIDList, String tableName) {
			DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "start - deleteWiFiLog"); //$NON-NLS-1$ //$NON-NLS-2$
			boolean	ret;
			if ((mSQLiteDatabase == null) || (mSQLiteDatabase.isOpen() == false)
					|| (wifilogIDList == null)
					|| (tableName == null) || (tableName.equals("")) ) { //$NON-NLS-1$
				DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "deleteWiFiLog mSQLiteDatabase == null"); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}
			StringBuilder sb = new StringBuilder();
			String	id;
			for (int i = 0; i < wifilogIDList.size(); i++) {
				id = wifilogIDList.get(i);
				sb.append("'"); //$NON-NLS-1$
				sb.append(id == null ? null : id.replace("'", "''")); //$NON-NLS-1$ //$NON-NLS-2$
				sb.append("'"); //$NON-NLS-1$
				if (i < wifilogIDList.size() - 1) {
					sb.append(","); //$NON-NLS-1$
				}
			}
			DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "deleteWiFiLog in:" + sb); //$NON-NLS-1$ //$NON-NLS-2$
			ret = deleteExecute(sb.toString(), tableName);
			DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "end - deleteWiFiLog"); //$NON-NLS-1$ //$NON-NLS-2$
			return ret;
		}

		/**
		 * The in argument must already be a comma-separated list of quoted literals. An empty
		 * string returns false before any SQL runs. When the statement throws, the whole database
		 * file is deleted and false is returned. A DELETE that matches no rows still returns true.
		 */
		private boolean deleteExecute(String in, String tableName) {
			DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "start - deleteExecute in:" + in); //$NON-NLS-1$ //$NON-NLS-2$
			if (in == null || in.equals("") || tableName == null || tableName.equals("")) { //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}
			String sql = "DELETE FROM " + tableName + " WHERE wifilogid IN (" + in + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "deleteWiFiLogID statement:"+ sql); //$NON-NLS-1$ //$NON-NLS-2$
			try {
				SQLiteStatement statement = mSQLiteDatabase.compileStatement(sql);
				statement.execute();
				statement.close();
			} catch (SQLException sqle) {
				DebugLog.errorLog("WiFiLogSQLiteOpenHelper", "SQLException", sqle); //$NON-NLS-1$ //$NON-NLS-2$
				deleteDataBase(mContext);
				return false;
			}
			DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "end - deleteExecute"); //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}

		/**
		 * Uses a bound ? argument, so no quote escaping is needed here, unlike in the IN-clause
		 * builders. Any row count above zero counts as existing.
		 */
		boolean isExist(String wifilogID, String tableName) {
			DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "start - isExist"); //$NON-NLS-1$ //$NON-NLS-2$
			if (mSQLiteDatabase == null || mSQLiteDatabase.isOpen() == false) {
				DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "isExist mSQLiteDatabase == null"); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}

			Cursor cursor = mSQLiteDatabase.query(tableName,
				new String[]{"wifilogid"}, //$NON-NLS-1$
				"wifilogid = ?", //$NON-NLS-1$
				new String[]{wifilogID},
				null, null, null);
			if (cursor == null) {
				DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "isExist query Cursor == null"); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}
			int count = cursor.getCount();
			DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "isExist count:" + count); //$NON-NLS-1$ //$NON-NLS-2$
			cursor.close();

			boolean ret;
			if (count > 0) {
				ret = true;
			} else {
				ret = false;
			}
			DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "end - isExist ret:" + ret); //$NON-NLS-1$ //$NON-NLS-2$
			return ret;
		}

		/**
		 * MIN over wifilogid compares text, so for example id 10 sorts before id 9. On an empty
		 * table the aggregate still returns one row holding NULL, so the count check passes and a
		 * null id goes to deleteWiFiLog.
		 */
		boolean deleteOldestWiFiLog(String tableName) {
			DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "start - deleteOldestWiFiLog table = " + tableName); //$NON-NLS-1$ //$NON-NLS-2$

			if (mSQLiteDatabase == null || mSQLiteDatabase.isOpen() == false) {
				DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "deleteOldestWiFiLog mSQLiteDatabase == null"); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}
			String sql = "SELECT MIN(wifilogid) FROM " + tableName;//$NON-NLS-1$
			DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "deleteOldestWiFiLog statement:" + sql); //$NON-NLS-1$ //$NON-NLS-2$
			Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
			boolean ret = false;
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				ret = deleteWiFiLog(cursor.getString(0), tableName);
			}
			if (cursor != null) {
				cursor.close();
			}
			DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "end - deleteOldestWiFiLog"); //$NON-NLS-1$ //$NON-NLS-2$
			return ret;
		}

		/**
		 * Expects a query whose first column is a count. Only the exact string "1" counts as
		 * found, so a count of 0 or a count above 1 both give false.
		 */
		boolean isTableExist(String query) {
			DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "start - isTableExist query = " + query); //$NON-NLS-1$ //$NON-NLS-2$

			if (mSQLiteDatabase == null || mSQLiteDatabase.isOpen() == false) {
				DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "isTableExist mSQLiteDatabase == null"); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}
			
			boolean ret = false;
			Cursor cursor = mSQLiteDatabase.rawQuery(query, null);
			if (cursor != null) {
				cursor.moveToFirst();
				String countStr = cursor.getString(0);
				
				if (countStr.equals("1") == true) { //$NON-NLS-1$
					ret = true;
				}
				cursor.close();
			}

			DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "end - isTableExist ret = " + ret); //$NON-NLS-1$ //$NON-NLS-2$
			return ret;
		}

		/**
		 * On a SQLException the database file is deleted and false is returned.
		 * openWiFiLogDataBase relies on this when its create-table statement fails.
		 */
		boolean execSQL(String query) {
			DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "start - execSQL(String) query = " + query); //$NON-NLS-1$ //$NON-NLS-2$

			if (mSQLiteDatabase == null || mSQLiteDatabase.isOpen() == false) {
				DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "execSQL mSQLiteDatabase == null"); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}

			boolean ret = true;
			try {
				mSQLiteDatabase.execSQL(query);
			} catch (SQLException sqle) {
				DebugLog.errorLog("WiFiLogSQLiteOpenHelper", "SQLException", sqle); //$NON-NLS-1$ //$NON-NLS-2$
				deleteDataBase(mContext);
				ret = false;
			}

			DebugLog.debugLog("WiFiLogSQLiteOpenHelper", "end - execSQL(String)"); //$NON-NLS-1$ //$NON-NLS-2$
			return ret;
		}
	}
}
