/*
 * Stores meeting records in one SQLite table, with each row tagged by the SelfId that owns it.
 * getDBProxy hands out one shared instance. Each of save, delete and findAll takes _writeLock,
 * opens the database through the inner helper, does its work and closes the helper in a finally
 * block. As a result no connection stays open between calls. The helper creates the table on first
 * open and rebuilds it when the version is raised.
 */
package com.valvalio.data.trans;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.valvalio.data.infos.MeetingInfo;

import java.util.ArrayList;
import java.util.List;

public class TelMeetingDao implements BaseDao {

	/**
	 * Created lazily by getDBProxy and cleared by destroy. It keeps the Context it was first built
	 * with.
	 */
	private static TelMeetingDao instance;

	private Context context = null;

	private TelMeetingDBHelper helper = null;

	/**
	 * Null until the first open(). After close() it points to a closed database, which open()
	 * detects through isOpen() and replaces.
	 */
	private SQLiteDatabase sqlitedb = null;

	private TelMeetingDao(Context context) {
		this.context = context;
	}

	/**
	 * Closing the helper also closes the database that sqlitedb refers to.
	 */
	private void close() {

		helper.close();

	}

	/**
	 * Clears only the shared reference. The next getDBProxy builds a fresh instance from the
	 * Context it receives, and references already handed out keep working.
	 */
	public void destroy() {
		instance = null;
	}

	/**
	 * Returns the same object once it exists. A Context passed later is ignored until destroy
	 * runs.
	 */
	public static TelMeetingDao getDBProxy(Context context) {
		if (instance == null) {
			instance = new TelMeetingDao(context);
		}
		return instance;
	}

	/**
	 * Builds a new helper whenever the database is missing or closed. Since every public method
	 * closes it afterwards, this happens on each call.
	 */
	private void open() {
		if ((sqlitedb == null) || (!sqlitedb.isOpen())) {
			helper = new TelMeetingDBHelper(context);
			sqlitedb = helper.getWritableDatabase();
		}
	}

	/**
	 * Inserts one row with the ten values in column order. It returns 0 on success or -1 when
	 * execSQL throws SQLException, never the new row id. The finally block ends the transaction,
	 * which commits only if setTransactionSuccessful ran, and closes the database even on the -1
	 * path.
	 */
	public long save(MeetingInfo info, String selfid) {

		synchronized (_writeLock) {
			open();
			SQLiteDatabase db = sqlitedb;
			try {
				db.beginTransaction();
				db.execSQL(
						" insert into tel_meeting(Account, MaxParticipants, StartTime, MaxDuration, MasterPwd,  ConferencePwd, Participants, JoinAllowed, Members, SelfId)  values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						new Object[] { info.getAccount(),
								info.getMaxParticipants(), info.getStartTime(),
								info.getMaxDuration(), info.getMasterPwd(),
								info.getConferencePwd(), info.getParticipants(),
								info.getJoinAllowed(), info.getMembers(), selfid });
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				Log.e("Database", "Error inserting " + selfid, e);
				return -1;
			} finally {
				db.endTransaction();
				close();
			}
			return 0;
		}

	}

	/**
	 * Removes the row only when _id equals indexid and it also belongs to selfid, so an id owned
	 * by another SelfId deletes nothing. It returns 0 even when no row matched, and -1 only on
	 * SQLException.
	 */
	public long delete(String selfid, int indexid) {
		synchronized (_writeLock) {
			open();
			SQLiteDatabase db = sqlitedb;
			db.beginTransaction();
			try {
				String delSql = "delete from tel_meeting where SelfId = ? and _id = "
						+ indexid;
				db.execSQL(delSql, new String[] { selfid });
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				Log.e("Database", "Error inserting " + selfid, e);
				return -1;
			} finally {
				db.endTransaction();
				close();
			}
			return 0;
		}
	}

	// 查询数据库存储会议数据
	public List<MeetingInfo> findAll(String selfid) {

		// Takes the same lock as the writers, so a read never overlaps a write or the close that
		// follows it.
		synchronized (_writeLock) {

			List<MeetingInfo> list = new ArrayList<MeetingInfo>();

			open();

			SQLiteDatabase db = sqlitedb;

			Cursor cursor = null;

			try {

				cursor = db.rawQuery(
						"select * from tel_meeting where SelfId = ? ",
						new String[] { selfid });

				// Reads every matching row; with no rows the loop never runs and an empty list is
				// returned. Column indexes are looked up by name on each row. Every field except
				// _id is read as a string, matching the varchar columns.
				while (cursor.moveToNext()) {

					int index_id = cursor.getInt(cursor.getColumnIndex("_id"));

					String account = cursor.getString(cursor
							.getColumnIndex("Account"));

					String maxParticipants = cursor.getString(cursor
							.getColumnIndex("MaxParticipants"));

					String startTime = cursor.getString(cursor
							.getColumnIndex("StartTime"));

					String maxDuration = cursor.getString(cursor
							.getColumnIndex("MaxDuration"));

					String masterPwd = cursor.getString(cursor
							.getColumnIndex("MasterPwd"));

					String conferencePwd = cursor.getString(cursor
							.getColumnIndex("ConferencePwd"));

					String participants = cursor.getString(cursor
							.getColumnIndex("Participants"));

					String joinAllowed = cursor.getString(cursor
							.getColumnIndex("JoinAllowed"));

					String members = cursor.getString(cursor
							.getColumnIndex("Members"));

					MeetingInfo mInfo = new MeetingInfo();

					mInfo.setId(index_id);

					mInfo.setAccount(account);

					mInfo.setConferencePwd(conferencePwd);

					mInfo.setJoinAllowed(joinAllowed);

					mInfo.setMasterPwd(masterPwd);

					mInfo.setMaxDuration(maxDuration);

					mInfo.setMembers(members);

					mInfo.setParticipants(participants);

					mInfo.setStartTime(startTime);

					mInfo.setMaxParticipants(maxParticipants);

					list.add(mInfo);

				}

				// The finally block still runs after this return, closing the cursor and then the
				// database. An SQLException from rawQuery is not caught here and reaches the
				// caller after that cleanup.
				return list;

			} finally {

				// cursor stays null when rawQuery throws, hence the check.
				if (cursor != null) {
					cursor.close();
				}
				close();
			}
		}
	}

	class TelMeetingDBHelper extends SQLiteOpenHelper {

		private static final String DBNAME = "meeting.db";
		/**
		 * onUpgrade runs only after this number is raised above the version stored in an existing
		 * meeting.db.
		 */
		private static final int VERSION = 1;

		public TelMeetingDBHelper(Context context) {
			super(context, DBNAME, null, VERSION);
		}

		/**
		 * Runs only when meeting.db does not exist yet. An integer primary key _id gets a value
		 * automatically on insert, which is why save leaves it out.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			String createTableSql = " create table if not exists tel_meeting (  _id integer primary key, "
					+ "Account varchar, MaxParticipants varchar, StartTime varchar,  MaxDuration varchar, MasterPwd varchar,"
					+ " ConferencePwd varchar, Participants varchar,  JoinAllowed varchar, Members varchar,"
					+ "SelfId varchar) ";
			db.execSQL(createTableSql);
		}

		/**
		 * Drops the table, which discards every stored meeting, then recreates it empty.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			String reCreateTableSql = " drop table tel_meeting ";
			db.execSQL(reCreateTableSql);
			String createTableSql = " create table if not exists tel_meeting (  _id integer primary key, "
					+ "Account varchar, MaxParticipants varchar, StartTime varchar,  MaxDuration varchar, MasterPwd varchar,"
					+ " ConferencePwd varchar, Participants varchar,  JoinAllowed varchar, Members varchar,"
					+ "SelfId varchar) ";
			db.execSQL(createTableSql);
		}
	}

	private static final String TAG = "Database";

}
