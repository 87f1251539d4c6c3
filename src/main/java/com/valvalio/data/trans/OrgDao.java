/*
 * Caches organisation entries, departments and users, in the local SQLite table youxin_org, keyed
 * by parent id and the signed-in user's id. Each public operation takes the _writeLock monitor,
 * opens a fresh helper and writable database, does its work and closes the helper in finally, so
 * no connection stays open between calls. The type column chooses a row's shape: type 0 rows carry
 * a department, type 1 rows a user plus that user's department. getDBProxy hands out one shared
 * instance until destroy clears it.
 */
package com.valvalio.data.trans;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.valvalio.data.infos.Dept;
import com.valvalio.data.infos.OrgInfo;
import com.valvalio.data.infos.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * org通讯录包缓存的数据库操作
 */
public class OrgDao implements BaseDao {

	private static final String TAG = "Database";

	private Context context = null;
	private OrgDBHelper helper = null;
	private SQLiteDatabase sqlitedb = null;

	private OrgDao(Context context) {
		this.context = context;
	}

	// 关闭数据库
	private void close() {
		helper.close();
	}

	/**
	 * Only drops the shared reference; the next getDBProxy call builds a new instance with the
	 * context it is given.
	 */
	public void destroy() {
		instance = null;
	}

	/**
	 * 初始化方法
	 * 
	 * @param context
	 * @return
	 */
	public static OrgDao getDBProxy(Context context) {
		// Created lazily on the first call, and the context from that call is kept for every later
		// open; contexts passed on later calls are ignored while the instance exists.
		if (instance == null) {
			instance = new OrgDao(context);
		}
		return instance;
	}

	/**
	 * single
	 */
	private static OrgDao instance;

	class OrgDBHelper extends SQLiteOpenHelper {

		/**
		 * Raising this number makes SQLite call onUpgrade on the next open of an existing database
		 * file.
		 */
		private static final int VERSION = 10;
		private static final String DBNAME = "org.db";

		public OrgDBHelper(Context context) {
			super(context, DBNAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table if not exists youxin_org"
					+ "(selfuin varhcar, type varhcar, id varchar, pid varchar, name varchar, "
					+ " userid varchar, username varchar, mood varhcar, headid varchar, "
					+ " online varchar, mobile varchar, opttime varchar, idx varchar)");
		}

		/**
		 * Any version change drops the table and recreates it empty, so every cached row is
		 * discarded.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			db.execSQL(" drop table youxin_org ");
			db.execSQL("create table if not exists youxin_org"
					+ "(selfuin varhcar, type varhcar, id varchar, pid varchar, name varchar, "
					+ " userid varchar, username varchar, mood varhcar, headid varchar, "
					+ " online varchar, mobile varchar, opttime varchar, idx varchar)");
		}

	}

	/**
	 * Builds a new helper on each call, so each open has to be paired with close, as every caller
	 * here does in finally.
	 */
	private void open() {
		helper = new OrgDBHelper(context);
		sqlitedb = helper.getWritableDatabase();
	}

	/**
	 * Replaces all cached children of pid for this user in one transaction: the existing rows are
	 * deleted, each org is inserted, and 0 is returned. On an SQLException, endTransaction runs
	 * without setTransactionSuccessful, so the delete is rolled back too, and -1 is returned.
	 */
	public long save(List<OrgInfo> orgs, String pid, UserInfo selfUser) {

		synchronized (_writeLock) {
			open();
			SQLiteDatabase db = sqlitedb;
			db.beginTransaction();
			String id = "";
			String name = "";
			try { // 先删除
				db.execSQL(" delete from youxin_org where pid = ? and selfuin = ? ",
						new String[] { pid, selfUser.getId() });

				for (OrgInfo org : orgs) {
					int type = org.getType();
					// Type 0 takes the department's own id and name and type 1 takes the user's
					// department. For any other type, id and name keep the values from the
					// previous org, or empty strings for the first.
					if (type == 0) {
						id = org.getDeptId();
						name = org.getDeptName();
					} else if (type == 1) {
						id = org.getUserInfo().getDeptId();
						name = org.getUserInfo().getDeptName();
					}
					// The user columns are filled from getUserInfo for every type, and opttime
					// gets the current time in milliseconds.
					db.execSQL(
							" insert into youxin_org(selfuin, type, id, pid, name, userid, username, mood, headid, online, mobile, opttime, idx) "
									+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
							new Object[] { selfUser.getId(), org.getType(),
									id, pid, name, org.getUserInfo().getId(),
									org.getUserInfo().getName(),
									org.getUserInfo().getMood(),
									org.getUserInfo().getHeadID(),
									org.getUserInfo().isOnline(),
									org.getUserInfo().getMobile(),
									System.currentTimeMillis(), org.getIndex() });
				}
				db.setTransactionSuccessful();
				return 0;

			} catch (SQLException e) {
				Log.e(TAG, "Error inserting " + pid, e);
				return -1;
			} finally {
				db.endTransaction();
				close();
			}
		}
	}

	public void delAll() {
		synchronized (_writeLock) {
			open();
			try {
				sqlitedb.execSQL(" delete from youxin_org");
			} catch (Exception e) {
				Log.e(TAG, "Error deleting  ", e);
			} finally {
				close();
			}
		}
	}

	/**
	 * Reads every cached child of pid for this user, ordered by the id column. Any exception is
	 * printed and the rows read so far are returned, so an empty list can mean either no cache or
	 * a failed read.
	 */
	public List<OrgInfo> findByPid(String pid, UserInfo selfUser) {
		synchronized (_writeLock) {
			open();
			List<OrgInfo> orgs = new ArrayList<OrgInfo>();
			SQLiteDatabase db = sqlitedb;
			Cursor cursor = null;
			try {
				cursor = db
						.rawQuery(
								" select * from youxin_org where pid = ? and selfuin = ? order by id asc ",
								new String[] { pid, selfUser.getId() });
				int type;
				boolean online;
				String id, name, userid, username, mood, headid, mobile, opttime, index;
				while (cursor.moveToNext()) {
					type = cursor.getInt(cursor.getColumnIndex("type"));
					id = cursor.getString(cursor.getColumnIndex("id"));
					name = cursor.getString(cursor.getColumnIndex("name"));
					userid = cursor.getString(cursor.getColumnIndex("userid"));
					username = cursor.getString(cursor
							.getColumnIndex("username"));
					mood = cursor.getString(cursor.getColumnIndex("mood"));
					headid = cursor.getString(cursor.getColumnIndex("headid"));
					online = cursor.getInt(cursor.getColumnIndex("online")) == 1;
					mobile = cursor.getString(cursor.getColumnIndex("mobile"));
					opttime = cursor.getString(cursor.getColumnIndex("opttime"));
					index = cursor.getString(cursor.getColumnIndex("idx"));
					
					
					// Each OrgInfo gets both a Dept and a UserInfo, but only the one matching type
					// is filled; the other keeps its default values.
					Dept d = new Dept();
					if (type == 0) {
						d.setId(id);
						d.setName(name);
						d.setPid(pid);
					}

					UserInfo u = new UserInfo();
					if (type == 1) {
						u.setId(userid);
						u.setName(username);
						u.setDeptId(id);
						u.setDeptName(name);
						u.setMood(mood);
						try{
							// A headid that is null or not a number falls back to 0.
							u.setHeadID(Integer.parseInt(headid));
						}catch (Exception e) {
							u.setHeadID(0);
						}
						// Cached users always come back offline, whatever the stored online column
						// holds.
						u.setOnline(false);
						u.setMobile(mobile);
					}

					OrgInfo oi = new OrgInfo();
					oi.setType(type);
					oi.setDeptInfo(d);
					oi.setUserInfo(u);
					oi.setOpttime(opttime);
					oi.setIndex(index);
					orgs.add(oi);
				}
					
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
				close();
			}
			return orgs;
		}
	}

	/**
	 * Takes the first row whose id column equals uid for this user. With no match, the result is a
	 * fresh empty OrgInfo, never null. Unlike findByPid, exceptions are not caught and reach the
	 * caller after the cursor and helper are closed.
	 */
	public OrgInfo find(String uid, UserInfo selfUser) {
		synchronized (_writeLock) {
			open();
			SQLiteDatabase db = sqlitedb;
			Cursor cursor = null;
			OrgInfo oi = new OrgInfo();
			try {
				cursor = db.rawQuery(
						" select * from youxin_org where id = ? and selfuin = ? ",
						new String[] { uid.toString(), selfUser.getId() });
				if (cursor.moveToFirst()) {
					int type = cursor.getInt(cursor.getColumnIndex("type"));
					String id = cursor.getString(cursor.getColumnIndex("id"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String pid = cursor.getString(cursor.getColumnIndex("pid"));
					String userid = cursor.getString(cursor.getColumnIndex("userid"));
					String username = cursor.getString(cursor.getColumnIndex("username"));
					String mood = cursor.getString(cursor.getColumnIndex("mood"));
					String headid = cursor.getString(cursor.getColumnIndex("headid"));
					boolean online = cursor.getInt(cursor.getColumnIndex("online")) == 1;
					String mobile = cursor.getString(cursor.getColumnIndex("mobile"));
					String opttime = cursor.getString(cursor.getColumnIndex("opttime"));
					String index = cursor.getString(cursor.getColumnIndex("idx"));

					Dept d = new Dept();
					if (type == 0) {
						d.setId(id);
						d.setName(name);
						d.setPid(pid);
					}

					UserInfo u = new UserInfo();
					if (type == 1) {
						u.setId(userid);
						u.setName(username);
						u.setDeptId(id);
						u.setDeptName(name);
						u.setMood(mood);
						try{
							u.setHeadID(Integer.parseInt(headid));
						}catch (Exception e) {
							u.setHeadID(0);
						}
						u.setOnline(false);						
						u.setMobile(mobile);
					}
					
					oi.setType(type);
					oi.setDeptInfo(d);
					oi.setUserInfo(u);
					oi.setOpttime(opttime);
					oi.setIndex(index);
				
				}
			} finally {
				if (cursor != null)
					cursor.close();
				close();
			}
			return oi;
		}
	}

}
