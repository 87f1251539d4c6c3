/*
 * Stores vote tasks in a local SQLite table and reads them back. One shared instance is fetched
 * through getDBProxy. Each public operation locks _writeLock, builds a fresh helper and writable
 * database through open(), and runs its SQL inside a transaction. A finally block then ends the
 * transaction and closes the helper, so no connection stays open between calls. Inserts skip ids
 * already present, updates touch only existing ids, and findFriend and deleteV both purge expired
 * tasks that were never voted on.
 */
package com.valvalio.jsvote.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valvalio.jsvote.entity.TaskObj;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskDao implements BaseDao {

	/**
	 * Created lazily by getDBProxy and cleared by destroy; the Context passed on the first call is
	 * kept until then.
	 */
	private static TaskDao instance = null;
	// 上下文
	private Context context = null;
	// SQLiteOpenHelper
	private UserInfoDBHelper helper = null;
	// 数据库实际操作对象
	private SQLiteDatabase sqlitedb = null;

	private TaskDao(Context ctx) {
		this.context = ctx;
	}

	/**
	 * 关闭数据库
	 */
	private void close() {
		helper.close();
	}

	@Override
	public void destroy() {
		// Only drops the shared reference; the next getDBProxy call builds a new instance with
		// whatever context it is given.
		instance = null;
	}

	public static TaskDao getDBProxy(Context ctx) {
		if (instance == null) {
			instance = new TaskDao(ctx);
		}
		return instance;
	}

	/**
	 * 打开数据库
	 */
	private synchronized void open() {
		// A new helper is built on every call; each public method closes it again in its finally
		// block through close().
		this.helper = new UserInfoDBHelper(this.context);
		// 获取数据库对象,实现对数据库的增删改查
		this.sqlitedb = this.helper.getWritableDatabase();
	}

	/**
	 * Inserts the task only if no row has its id yet, always with isVoted set to 0. It returns 0
	 * both when it inserted and when the id was already present. On SQLException it returns -1,
	 * and the transaction ends without being marked successful, so it is rolled back.
	 */
	public long save(TaskObj userInfo) {
		synchronized (_writeLock) {
			open();
			SQLiteDatabase _sqlitedb = sqlitedb;
			Cursor _cursor = null;
			try {
				_sqlitedb.beginTransaction();// -- 开启事务
				_cursor = _sqlitedb.rawQuery("select * from task where id = ? ", new String[] { userInfo.getTask_id() });
				if (!_cursor.moveToFirst()) {
					_sqlitedb.execSQL(" insert into task(id, subject, contents, valid, sponsor,abstain,create_t,isVoted)  values (?, ?, ?, ?, ?, ?, ?, ?)", new Object[] { userInfo.getTask_id(), userInfo.getSubject(), userInfo.getContents(),
							userInfo.getValid_date(), userInfo.getSponsor(), userInfo.getAbstain(), userInfo.getCreate_t(), 0 });
				}
				_sqlitedb.setTransactionSuccessful();
				return 0;
			} catch (SQLException e) {
				return -1;
			} finally {
				_sqlitedb.endTransaction();// -- 提交事务
				if (_cursor != null) {
					_cursor.close();
				}
				close();
			}
		}
	}

	/**
	 * True when a row with the task's id exists; false when none exists or the query throws
	 * SQLException.
	 */
	public boolean hasSaved(TaskObj userInfo) {
		synchronized (_writeLock) {
			open();
			SQLiteDatabase _sqlitedb = sqlitedb;
			Cursor _cursor = null;
			try {
				_sqlitedb.beginTransaction();// -- 开启事务
				_cursor = _sqlitedb.rawQuery("select * from task where id = ? ", new String[] { userInfo.getTask_id() });
				boolean flag = _cursor.moveToFirst();
				_sqlitedb.setTransactionSuccessful();
				return flag;
			} catch (SQLException e) {
				return false;
			} finally {
				_sqlitedb.endTransaction();// -- 提交事务
				if (_cursor != null) {
					_cursor.close();
				}
				close();
			}
		}
	}

	/**
	 * Batch form of save: all inserts share one transaction, so an SQLException on any element
	 * rolls back the whole batch and returns -1. An empty list inserts nothing and returns 0.
	 */
	public long save(List<TaskObj> list) {
		synchronized (_writeLock) {
			open();
			SQLiteDatabase _sqlitedb = sqlitedb;
			Cursor _cursor = null;
			try {
				_sqlitedb.beginTransaction();// -- 开启事务
				for (TaskObj userInfo : list) {
					// The previous element's cursor is closed before the variable is reused; the
					// last one is closed in finally.
					if (_cursor != null) {
						_cursor.close();
					}
					_cursor = _sqlitedb.rawQuery("select * from task where id = ? ", new String[] { userInfo.getTask_id() });
					// The select sees rows inserted earlier in this same transaction, so an id
					// that appears twice in the list is inserted only once.
					if (!_cursor.moveToFirst()) {
						_sqlitedb.execSQL(" insert into task(id, subject, contents, valid, sponsor,abstain,create_t,isVoted)  values (?, ?, ?, ?, ?, ?, ?, ?)", new Object[] { userInfo.getTask_id(), userInfo.getSubject(),
								userInfo.getContents(), userInfo.getValid_date(), userInfo.getSponsor(), userInfo.getAbstain(), userInfo.getCreate_t(), 0 });
					}
				}
				_sqlitedb.setTransactionSuccessful();
				return 0;
			} catch (SQLException e) {
				return -1;
			} finally {
				_sqlitedb.endTransaction();// -- 提交事务
				if (_cursor != null) {
					_cursor.close();
				}
				close();
			}
		}
	}

	/**
	 * Rewrites every column of an existing id, storing isVoted as 1 or 0; when the id is absent
	 * nothing changes, but 0 is still returned.
	 */
	public long update(TaskObj userInfo) {
		synchronized (_writeLock) {
			open();
			SQLiteDatabase _sqlitedb = sqlitedb;
			_sqlitedb.beginTransaction();// -- 开启事务
			Cursor _cursor = null;
			try {
				_cursor = _sqlitedb.rawQuery("select * from task where id = ? ", new String[] { userInfo.getTask_id() });
				if (_cursor.moveToFirst()) {
					_sqlitedb.execSQL(" update task set subject=?, contents=?, valid=?, sponsor=?,abstain=?,create_t=?,isVoted=? where id=? ", new Object[] { userInfo.getSubject(), userInfo.getContents(), userInfo.getValid_date(),
							userInfo.getSponsor(), userInfo.getAbstain(), userInfo.getCreate_t(), userInfo.isVoted() ? 1 : 0, userInfo.getTask_id() });
				}
				_sqlitedb.setTransactionSuccessful();
				return 0;
			} catch (SQLException e) {
				e.printStackTrace();
				return -1;
			} finally {
				_sqlitedb.endTransaction();// -- 提交事务
				if (_cursor != null) { // -- 关闭游标对象
					_cursor.close();
				}
				close(); // 关闭数据库对象
			}
		}
	}
	
	/**
	 * Sets isVoted to 1, which keeps the task out of the expiry purge in deleteV and findFriend;
	 * returns 0 even when no row has that id.
	 */
	public int setTaskCommited(String id){
		synchronized (_writeLock) {
			open();
			SQLiteDatabase _sqlitedb = sqlitedb;
			_sqlitedb.beginTransaction();// -- 开启事务
			try {
				_sqlitedb.execSQL(" update task set isVoted=1 where id=? ", new Object[] {id});
				_sqlitedb.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
				return -1;
			} finally {
				_sqlitedb.endTransaction();// -- 提交事务
				close(); // 关闭数据库对象
			}
			
			
			return 0;}
	}

	/**
	 * Removes every row with the given id; returns 0 on success and -1 on SQLException.
	 */
	public long delete(String task_id) {
		synchronized (_writeLock) {
			open();
			SQLiteDatabase _sqlitedb = sqlitedb;
			_sqlitedb.beginTransaction();// -- 开启事务
			try {

				_sqlitedb.execSQL("delete from task where id = ? ", new String[] { task_id });
				_sqlitedb.setTransactionSuccessful();
				return 0;
			} catch (SQLException e) {
				return -1;
			} finally {
				_sqlitedb.endTransaction();// -- 提交事务
				close(); // 关闭数据库对象
			}
		}
	}

	/**
	 * Finds the latest create_t by text comparison. On an empty table max yields one NULL row, so
	 * the result is null; the initial empty string is returned only when the query throws.
	 */
	public String getMaxCreateT() {
		String res = "";
		synchronized (_writeLock) {
			open();
			SQLiteDatabase _sqlitedb = sqlitedb;
			Cursor _cursor = null;
			try {
				_sqlitedb.beginTransaction();// -- 开启事务
				_cursor = _sqlitedb.rawQuery(" select max(create_t) from task ", null);
				if (_cursor.moveToNext()) {
					res = _cursor.getString(0);
				}
				_sqlitedb.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				_sqlitedb.endTransaction();// -- 提交事务
				if (_cursor != null) { // -- 关闭游标对象
					_cursor.close();
				}
				close(); // 关闭数据库对象
			}
		}
		return res;
	}

	public boolean deleteV() {
		synchronized (_writeLock) {
			open();
			SQLiteDatabase _sqlitedb = sqlitedb;
			_sqlitedb.beginTransaction();// -- 开启事务

			try {
				// Deletes unvoted tasks whose valid text sorts before the getTime() stamp. The
				// comparison is textual, so it follows time order only when valid has the same
				// yyyyMMddHHmmss form.
				_sqlitedb.execSQL("delete from task where valid < '" + getTime() + "' and isVoted = 0");
				_sqlitedb.setTransactionSuccessful();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				_sqlitedb.endTransaction();// -- 提交事务
				close(); // 关闭数据库对象
			}
		}
	}

	/**
	 * Opens task.db at schema version 1 for the DAO.
	 */
	class UserInfoDBHelper extends SQLiteOpenHelper {
		// 数据库名字
		private static final String DBNAME = "task.db";
		// 数据库版本
		private static final int VERSION = 1;

		// 创建数据库
		public UserInfoDBHelper(Context context) {
			super(context, DBNAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// _id is the row key; the task id column has no uniqueness constraint, so repeated ids
			// are kept out only by the DAO's select-before-insert.
			db.execSQL(" create table if not exists task (  _id INTEGER primary key, id TEXT, subject TEXT, contents TEXT,  valid TEXT, sponsor TEXT,abstain TEXT,create_t TEXT, isVoted INTEGER) ");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table and recreates it, discarding every stored task.
			db.execSQL(" drop table task ");
			db.execSQL(" create table if not exists task (  _id INTEGER primary key, id TEXT, subject TEXT, contents TEXT,  valid TEXT, sponsor TEXT,abstain TEXT,create_t TEXT, isVoted INTEGER) ");
		}

	}

	/**
	 * Current local time as a 14-digit yyyyMMddHHmmss string, which the expiry purge compares
	 * valid against.
	 */
	public String getTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format(new Date(new Date().getTime()));
	}

	/**
	 * 获取所有任务信息
	 * 
	 * @return 返回任务列表
	 */
	public List<TaskObj> findFriend() {
		// Purges expired, unvoted tasks, then returns every remaining task. The purge is marked
		// successful before the read, so it commits when the transaction ends. SQLException is not
		// caught here; it reaches the caller after finally has ended the transaction and closed
		// the database.
		synchronized (_writeLock) {
			// -- 存放任务列表
			List<TaskObj> list = new ArrayList<TaskObj>();
			// -- 打开数据库
			open();
			SQLiteDatabase _sqlitedb = sqlitedb;
			Cursor _cursor = null;
			try {
				_sqlitedb.beginTransaction();// -- 开启事务
				// -- 删除已过期且未投票的任务
				_sqlitedb.execSQL("delete from task where valid < '" + getTime() + "' and isVoted = 0");
				_sqlitedb.setTransactionSuccessful();
				// -- 通过游标查询任务
				_cursor = _sqlitedb.rawQuery("select * from task order by id ", null);
				while (_cursor.moveToNext()) {
					String id = _cursor.getString(_cursor.getColumnIndex("id"));
					String subject = _cursor.getString(_cursor.getColumnIndex("subject"));
					String contents = _cursor.getString(_cursor.getColumnIndex("contents"));
					String valid = _cursor.getString(_cursor.getColumnIndex("valid"));
					String sponsor = _cursor.getString(_cursor.getColumnIndex("sponsor"));
					String abstain = _cursor.getString(_cursor.getColumnIndex("abstain"));
					String create = _cursor.getString(_cursor.getColumnIndex("create_t"));
					// Any stored value other than 1 reads as not voted.
					boolean b = _cursor.getInt(_cursor.getColumnIndex("isVoted")) == 1 ? true : false;
					// -- 新建任务对象
					TaskObj userInfo = new TaskObj();
					userInfo.setTask_id(id);
					userInfo.setSubject(subject);
					userInfo.setContents(contents);
					userInfo.setValid_date(valid);
					userInfo.setSponsor(sponsor);
					userInfo.setAbstain(abstain);
					userInfo.setCreate_t(create);
					userInfo.setVoted(b);
					list.add(userInfo);
				}
				return list;
			} finally {
				_sqlitedb.endTransaction();// -- 提交事务
				if (_cursor != null) {
					_cursor.close();
				}
				close();
			}
		}
	}

}
