/*
 * Keeps contact records in the SQLite table rtx_user, where each row is keyed by the pair of
 * owning user id (selfuin) and contact id (uin), and the row whose uin equals selfuin is the
 * owner's own record. Callers get one shared instance from getDBProxy. Each data method takes
 * BaseDao._writeLock, calls open() to get a writable database through the inner helper, and,
 * except friendCursor, closes the helper in its finally block, so every call reopens the database.
 * Writes run in a transaction and return 0 or -1. Reads copy cursor columns into UserInfo objects.
 */
package com.valvalio.data.trans;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.valvalio.data.infos.UserInfo;
import com.valvalio.youxin.tools.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Built lazily as a single instance; the Context given on the first getDBProxy call is kept and
 * used by every later open() until destroy clears the instance.
 */
public class UserInfoDao implements BaseDao {

	private static UserInfoDao instance;

	private Context context = null;

	/**
	 * Replaced by open() each time the database is missing or closed, so a new helper is built
	 * after every close().
	 */
	private UserInfoDBHelper helper = null;

	/**
	 * Stays non-null after close(); open() then sees isOpen() false and rebuilds both this and the
	 * helper.
	 */
	private SQLiteDatabase sqlitedb = null;

	private static final String TAG = "Database";

	private UserInfoDao(Context context) {
		this.context = context;
	}

	/**
	 * Closing the helper also closes the database it handed out, so the next open() must create a
	 * fresh helper.
	 */
	private void close() {
		helper.close();
	}

	/**
	 * Only drops the static reference without closing the database; the next getDBProxy call
	 * builds a new instance around the Context it is given.
	 */
	public void destroy() {
		instance = null;
	}

	/**
	 * After the first call the context argument is ignored and the existing instance is returned.
	 */
	public static UserInfoDao getDBProxy(Context context) {
		if (instance == null )
			instance = new UserInfoDao(context);
		return instance;
	}

	private void open() {
		// 初始化数据库
		if (sqlitedb == null || sqlitedb.isOpen() == false) {
			helper = new UserInfoDBHelper(context);
			sqlitedb = helper.getWritableDatabase();
		}
	}

	/**
	 * 保存用户信息，已存在则更新
	 * 
	 * @param ownUin
	 *            ：数据库所属用户或者群的 ID
	 * @param friendInfo
	 *            ：插入数据包含的信息
	 * @return 0： 成功 -1： 不成功
	 */
	public long save(UserInfo friendInfo,String ownUin) {
		// open() runs inside the lock, so no other method's close() can run between opening and
		// using sqlitedb.
		synchronized (BaseDao._writeLock) {
			int flag = 0;
			Cursor cursor = null;
			open();
			try {
				sqlitedb.beginTransaction(); // 开始事务
				// Looks up an existing row for the same (ownUin, contact id) pair inside the
				// transaction to choose between insert and update.
				cursor = sqlitedb.rawQuery("select * from rtx_user where selfuin = ? and uin = ? ",
						new String[] { ownUin, friendInfo.getId() });
				if (!cursor.moveToFirst()) {
					String sql = " insert into rtx_user(selfuin, uin, name, mood, headid, "
							+ " sex, birthdate, nation, deptId, ophone, mphone, mail, online, "
							+ " sort_key, lmt_per_num_gp, lmt_per_sms, lmt_per_lbs, lmt_per_sz_transfile) "
							+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
					// Values must follow the column order above. Birthdate, nation, office phone
					// and online are always written as null, and sort_key is derived from the name
					// by CommonUtil.toSpell.
					Object[] bindArgs = {
							ownUin,
							friendInfo.getId(),
							friendInfo.getName(),
							friendInfo.getMood(),
							friendInfo.getHeadID(),
							friendInfo.getSex(),
							null,// 出生日期没有，直接为空
							null,// 名族，直接为空
							friendInfo.getDeptId(),
							null,// 办公电话直接为空
							friendInfo.getMobile(),
							friendInfo.getEmail(),
							null,// 在线状况,离线时该字段为空,在查询的时候默认为离线
							CommonUtil.toSpell(friendInfo.getName()),
							friendInfo.getLmtPerNumGp(),
							friendInfo.getLmtPerSms(),
							friendInfo.getLmtPerLbs(),
							friendInfo.getLmtPerSzTransfile()};
					sqlitedb.execSQL(sql, bindArgs);
				} else {
					// Rewrites every column, including selfuin and uin with their unchanged
					// values; the last two bound values fill the WHERE pair.
					String sql = " update rtx_user set selfuin = ?, uin = ?, name = ?, mood = ?, "
							+ " headid = ?, sex = ?, birthdate = ?, nation = ?, deptId = ?, ophone = ?, "
							+ " mphone = ?, mail = ?, online = ?, sort_key = ?, "
							+ " lmt_per_num_gp = ?, lmt_per_sms = ?, lmt_per_lbs = ?, lmt_per_sz_transfile = ? "
							+ " where selfuin = ? and uin = ? ";
					Object[] bindArgs = {
							ownUin,
							friendInfo.getId(),
							friendInfo.getName(),
							friendInfo.getMood(),
							friendInfo.getHeadID(),
							friendInfo.getSex(),
							null,// 出生日期没有，直接为空
							null,// 名族，直接为空
							friendInfo.getDeptId(),
							null,// 办公电话直接为空
							friendInfo.getMobile(),
							friendInfo.getEmail(),
							null,// 在线状况,离线时该字段为空,在查询的时候默认为离线
							CommonUtil.toSpell(friendInfo.getName()),
							friendInfo.getLmtPerNumGp(),
							friendInfo.getLmtPerSms(),
							friendInfo.getLmtPerLbs(),
							friendInfo.getLmtPerSzTransfile(), ownUin,
							friendInfo.getId() };
					sqlitedb.execSQL(sql, bindArgs);
				}
				// 声明事物成功
				sqlitedb.setTransactionSuccessful();
			} catch (SQLException ex) {
				// The transaction is never marked successful on this path, so endTransaction rolls
				// the write back and -1 is returned. Exceptions other than SQLException still pass
				// through the finally block and then propagate.
				flag = -1;
				Log.e(TAG, "Error inserting " + ownUin, ex);
			} finally {
				// Commits only when setTransactionSuccessful was reached; otherwise the changes
				// are discarded.
				sqlitedb.endTransaction();
				if (cursor != null) {
					cursor.close();
				}
				close();
			}
			return flag;
		}
	}

	/**
	 * 更新已存在的用户信息
	 * 
	 * @param ownUin
	 *            ：数据库所属用户或者群的 ID
	 * @param friendInfo
	 *            ：更新数据包含的信息
	 * @return 0： 成功 -1： 不成功
	 */
	public long update(UserInfo friendInfo,String ownUin) {
		// Unlike save, this method never inserts. If no row matches, nothing is written and the
		// result is still 0.
		synchronized (BaseDao._writeLock) {
			int flag = 0;
			Cursor cursor = null;
			open();
			sqlitedb.beginTransaction(); // 开始事务
			try {
				cursor = sqlitedb.rawQuery("select * from rtx_user where selfuin = ? and uin = ? ",
						new String[] { ownUin, friendInfo.getId() });
				if (cursor.moveToFirst()) {
					String sql = " update rtx_user set selfuin = ?, uin = ?, name = ?, mood = ?, "
							+ " headid = ?, sex = ?, birthdate = ?, nation = ?, deptId = ?, ophone = ?, "
							+ " mphone = ?, mail = ?, online = ?, sort_key = ?, "
							+ " lmt_per_num_gp = ?, lmt_per_sms = ?, lmt_per_lbs = ?, lmt_per_sz_transfile = ? "
							+ " where selfuin = ? and uin = ? ";
					Object[] bindArgs = {
							ownUin,
							friendInfo.getId(),
							friendInfo.getName(),
							friendInfo.getMood(),
							friendInfo.getHeadID(),
							friendInfo.getSex(),
							null,// 出生日期没有，直接为空
							null,// 名族，直接为空
							friendInfo.getDeptId(),
							null,// 办公电话直接为空
							friendInfo.getMobile(),
							friendInfo.getEmail(),
							null,// 在线状况,离线时该字段为空,在查询的时候默认为离线
							CommonUtil.toSpell(friendInfo.getName()),
							friendInfo.getLmtPerNumGp(),
							friendInfo.getLmtPerSms(),
							friendInfo.getLmtPerLbs(),
							friendInfo.getLmtPerSzTransfile(), ownUin,
							friendInfo.getId() };
					sqlitedb.execSQL(sql, bindArgs);
				}
				// 声明事物成功
				sqlitedb.setTransactionSuccessful();
			} catch (SQLException ex) {
				flag = -1;
				Log.e(TAG, "Error inserting " + ownUin, ex);
			} finally {
				sqlitedb.endTransaction();
				if (cursor != null) {
					cursor.close();
				}
				close();
			}
			return flag;
		}
	}

	/**
	 *删除好友信息
	 * 
	 * @param ownId
	 *            登录用户ID
	 * @param friendId
	 *            好友ID
	 * @return 0 成功 -1 不成功
	 */
	public long deleteFriend(String ownId, String friendId) {
		synchronized (BaseDao._writeLock) {
			open();
			sqlitedb.beginTransaction();
			try {
				// Removes at most the one contact row for the pair. It returns 0 even when no row
				// matched.
				sqlitedb.execSQL("delete from rtx_user where selfuin = ? and uin = ? ",
						new String[] { ownId, friendId });
				sqlitedb.setTransactionSuccessful();
			} catch (SQLException ex) {
				Log.e(TAG, "Error inserting " + ownId, ex);
				// This return leaves through the finally block, so the transaction is rolled back
				// and the helper closed before -1 reaches the caller.
				return -1;
			} finally {
				sqlitedb.endTransaction();
				close();
			}
		}
		return 0;
	}

	/**
	 * 根据uin删除数据库中的数据
	 * 
	 * @param uin
	 *            ：数据库所属用户或者群的 ID
	 * @return 0：删除数据成功 -1：删除不成功
	 */
	public long delete(String uin) {
		synchronized (BaseDao._writeLock) {
			open();
			sqlitedb.beginTransaction();
			try {
				// Removes every row owned by uin, the owner's own record included.
				sqlitedb.execSQL("delete from rtx_user where selfuin = ? ",
						new String[] { uin });
				sqlitedb.setTransactionSuccessful();
			} catch (SQLException ex) {
				Log.e(TAG, "Error inserting " + uin, ex);
				return -1;
			} finally {
				sqlitedb.endTransaction();
				close();
			}
		}
		return 0;
	}

	/**
	 * 根据指定用户ID查找用户信息
	 * 
	 * @param userId
	 * @return UserInfo
	 */
	public UserInfo findSelf(String userId) {
		// The owner's record is the row whose uin equals selfuin, so userId is bound to both
		// placeholders. The method returns null when there is no such row.
		synchronized (BaseDao._writeLock) {
			open();
			Cursor cursor = null;
			UserInfo user = null;
			try {
				// 以用户ID和好友的ID为查询条件
				cursor = sqlitedb.rawQuery("select * from rtx_user where selfuin = ? and uin = ? ",
						new String[] { userId,userId });
				/*
				 * 查询并置游标至第一行。如果返回false 说明查询结果为空 true 说明有数据
				 */
				if (cursor.moveToFirst()) {
					String uin_id = cursor.getString(cursor
							.getColumnIndex("uin"));
					String name = cursor.getString(cursor
							.getColumnIndex("name"));
					String mood = cursor.getString(cursor
							.getColumnIndex("mood"));
					String sex = cursor.getString(cursor
							.getColumnIndex("sex"));
					String headId = cursor.getString(cursor
							.getColumnIndex("headid"));
					Boolean isOnline = cursor
							.getInt(cursor
									.getColumnIndex("online")) == 1;
					String deptId = cursor.getString(cursor
							.getColumnIndex("deptId"));
					String mobile = cursor.getString(cursor
							.getColumnIndex("mphone"));

					// These columns are declared varchar. Under Android's SQLite cursor, a NULL
					// value reads as 0.
					int lmtPerNumGp = cursor.getInt(cursor.getColumnIndex("lmt_per_num_gp"));
					int lmtPerSms = cursor.getInt(cursor.getColumnIndex("lmt_per_sms"));
					int lmtPerLbs = cursor.getInt(cursor.getColumnIndex("lmt_per_lbs"));
					int lmtPerSzTransfile = cursor.getInt(cursor.getColumnIndex("lmt_per_sz_transfile"));

					user = new UserInfo();
					user.setId(uin_id);
					user.setName(name);
					user.setMood(mood);
					user.setSex(sex);
					user.setDeptId(deptId);
					user.setMobile(mobile);
					// Online state is always set to false here. Save writes null into the online
					// column.
					user.setOnline(false);
					user.setLmtPerNumGp(lmtPerNumGp);
					user.setLmtPerSms(lmtPerSms);
					user.setLmtPerLbs(lmtPerLbs);
					user.setLmtPerSzTransfile(lmtPerSzTransfile);

					// headid is stored as text. For example "12" becomes 12, while null or
					// non-numeric text raises NumberFormatException and falls back to 0.
					try {
						user.setHeadID(Integer.parseInt(headId));
					} catch (Exception ex) {
						user.setHeadID(0);
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				close();
			}
			return user;
		}
	}

	/**
	 * 根据指定的好友ID查找用户信息
	 * 
	 * @param userId
	 *            , friendId
	 * @return UserInfo
	 */
	public UserInfo find(String userId, String friendId) {
		// Same column-to-UserInfo mapping as findSelf, but it matches the given contact id instead
		// of the owner's own id.
		synchronized (BaseDao._writeLock) {
			open();
			Cursor cursor = null;
			UserInfo user = null;
			try {
				// 以用户ID和好友的ID为查询条件
				cursor = sqlitedb.rawQuery("select * from rtx_user where selfuin = ? and uin = ? ",
						new String[] { userId, friendId });
				/*
				 * 查询并置游标至第一行。如果返回false 说明查询结果为空 true 说明有数据
				 */
				if (cursor.moveToFirst()) {
					String uin_id = cursor.getString(cursor
							.getColumnIndex("uin"));
					String name = cursor.getString(cursor
							.getColumnIndex("name"));
					String mood = cursor.getString(cursor
							.getColumnIndex("mood"));
					String sex = cursor.getString(cursor
							.getColumnIndex("sex"));
					String headId = cursor.getString(cursor
							.getColumnIndex("headid"));
					Boolean isOnline = cursor
							.getInt(cursor
									.getColumnIndex("online")) == 1;
					String deptId = cursor.getString(cursor
							.getColumnIndex("deptId"));
					String mobile = cursor.getString(cursor
							.getColumnIndex("mphone"));

					int lmtPerNumGp = cursor.getInt(cursor.getColumnIndex("lmt_per_num_gp"));
					int lmtPerSms = cursor.getInt(cursor.getColumnIndex("lmt_per_sms"));
					int lmtPerLbs = cursor.getInt(cursor.getColumnIndex("lmt_per_lbs"));
					int lmtPerSzTransfile = cursor.getInt(cursor.getColumnIndex("lmt_per_sz_transfile"));

					user = new UserInfo();
					user.setId(uin_id);
					user.setName(name);
					user.setMood(mood);
					user.setSex(sex);
					user.setDeptId(deptId);
					user.setMobile(mobile);
					user.setOnline(false);
					user.setLmtPerNumGp(lmtPerNumGp);
					user.setLmtPerSms(lmtPerSms);
					user.setLmtPerLbs(lmtPerLbs);
					user.setLmtPerSzTransfile(lmtPerSzTransfile);

					try {
						user.setHeadID(Integer.parseInt(headId));
					} catch (Exception ex) {
						user.setHeadID(0);
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				close();
			}
			return user;
		}
	}

	/**
	 * 获取登录用户的所有好友信息
	 * 
	 * @param userId
	 * @return List< UserInfo>
	 */
	public List<UserInfo> findFriend(String userId) {
		// Returns every row owned by userId except the owner's own record, or an empty list when
		// there are none. The permission fields are not set on these objects.
		synchronized (BaseDao._writeLock) {
			List<UserInfo> userList = new ArrayList<UserInfo>();
			UserInfo user;
			open();
			String[] uin = { userId };
			Cursor cursor = null;
			try {
				// No ORDER BY, so rows come back in whatever order SQLite returns them.
				cursor = sqlitedb.rawQuery("select * from rtx_user where selfuin = ? and uin != ? ",
						new String[] { uin[0], uin[0] });
				while (cursor.moveToNext()) {
					String uin_id = cursor.getString(cursor
							.getColumnIndex("uin"));
					String name = cursor.getString(cursor
							.getColumnIndex("name"));
					String mood = cursor.getString(cursor
							.getColumnIndex("mood"));
					String sex = cursor.getString(cursor
							.getColumnIndex("sex"));
					String headId = cursor.getString(cursor
							.getColumnIndex("headid"));
					Boolean isOnline = cursor
							.getInt(cursor
									.getColumnIndex("online")) == 1;
					String deptId = cursor.getString(cursor
							.getColumnIndex("deptId"));
					String mobile = cursor.getString(cursor
							.getColumnIndex("mphone"));
					user = new UserInfo();
					user.setId(uin_id);
					user.setName(name);
					user.setMood(mood);
					user.setSex(sex);
					user.setDeptId(deptId);
					user.setMobile(mobile);
					user.setOnline(false);

					// 如果发生异常则头像设置为0（系统默认头像）
					try {
						user.setHeadID(Integer.parseInt(headId));
					} catch (Exception ex) {
						user.setHeadID(0);
					}
					userList.add(user);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				close();
			}
			return userList;
		}
	}

	/**
	 * 根据好友排序字段升序方式获取好友信息描述，仅仅囊括好友ID、姓名、心情和头像ID，用于显示好友列表的通用方法
	 * 
	 * @param userId
	 *            登录用户的Id
	 * @return HashMap<好友ID,UserInfo>
	 */
	public HashMap<String, UserInfo> findFriendBySortKeyASC(String userId) {
		// Returns null, not an empty map, when the owner has no contacts or when any exception
		// occurs. Entries are keyed by contact id, and the HashMap does not keep the query's sort
		// order.
		synchronized (BaseDao._writeLock) {
			HashMap<String, UserInfo> list = new HashMap<String, UserInfo>();
			open();
			String[] uin = { userId };
			Cursor cursor = null;
			try {
				// 登录用户信息不包括进来
				cursor = sqlitedb.rawQuery("select uin,name,mood,headid,lower(sort_key) sort_key from rtx_user"
						+ " where selfuin = ? and uin != ? order by sort_key ASC ",
						new String[] { uin[0], uin[0] });
				// The finally block still runs on this early return, closing the cursor and
				// helper.
				if (!cursor.moveToFirst()) {
					return null;
				}
				UserInfo user;
				do {
					String uin_id = cursor.getString(cursor
							.getColumnIndex("uin"));// 好友ID
					String name = cursor.getString(cursor
							.getColumnIndex("name"));// 好友名称
					String mood = cursor.getString(cursor
							.getColumnIndex("mood"));// 心情
					String headId = cursor.getString(cursor
							.getColumnIndex("headid"));// 头像ID
					String sortKeyStr = cursor.getString(cursor
							.getColumnIndex("sort_key"));// 排序字段
					user = new UserInfo();
					user.setId(uin_id);
					user.setName(name);
					user.setMood(mood);
					try {
						user.setSortKey(getSortKey(sortKeyStr));
					} catch (Exception e) {
						e.printStackTrace();
						// In a do-while, continue jumps to moveToNext(), so a row whose sort_key
						// is null or empty (getSortKey throws) is left out of the map.
						continue;// 跳过本次，处理下一次查询记录
					}

					// 如果发生异常则头像设置为0（系统默认头像）
					try {
						user.setHeadID(Integer.parseInt(headId));
					} catch (Exception ex) {
						user.setHeadID(0);
					}
					// If two rows share a contact id, the later row replaces the earlier one.
					list.put(user.getId(), user);// 以好友ID为键用于查询对比
				} while (cursor.moveToNext());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				close();
			}
			return list;
		}
	}

	/**
	 * 获取好友首字母排序方式SortKey
	 * 
	 * @param sortKeyStr
	 *            字符串
	 * @return 在[A-Z]之间的字符串，否则为"#"
	 */
	private String getSortKey(String sortKeyStr) {
		// Takes the first character upper-cased. For example "zhang" gives "Z" and "1abc" gives
		// "#". A null or empty argument throws, which the caller catches.
		String sortKey = sortKeyStr.substring(0, 1).toUpperCase();
		if (!sortKey.matches("[A-Z]")) {
			sortKey = "#";
		}
		return sortKey;
	}

	/**
	 * 获取好友列表通用查询Cursor
	 * 
	 * @param userId
	 *            登录用户的Id
	 * @return 查询结果Cursor
	 */
	public Cursor friendCursor(String userId) {
		// Returns a live cursor on the open database, or null if the query throws. The caller owns
		// the cursor and must close it. The helper is left open, but other methods here close it
		// when they finish, which closes the database this cursor reads from.
		synchronized (BaseDao._writeLock) {
			Cursor cursor = null;
			open();
			try {
				// 登录用户信息不包括进来
				cursor = sqlitedb.rawQuery("select uin,name,mood,headid,lower(sort_key) sort_key from rtx_user"
						+ " where selfuin = ? and uin != ? order by sort_key ASC ",
						new String[] { userId, userId });
			} catch (Exception e) {
				e.printStackTrace();
			}
			return cursor;
		}
	}

	/**
	 * 根据条件查询
	 * 
	 * @param key
	 *            查询条件语句
	 * @return 查询结果列表
	 */
	public List<UserInfo> queryByCondition(String key) {
		// key is raw SQL appended after "1 = 1 and". For example, key "selfuin = '100'" yields
		// "select * from rtx_user where 1 = 1 and selfuin = '100' order by sort_key ASC".
		List<UserInfo> userList = new ArrayList<UserInfo>();
		UserInfo user;
		synchronized (BaseDao._writeLock) {
			Cursor cursor = null;
			open();
			String sql = "select * from rtx_user where 1 = 1 and " + key
					+ " order by sort_key ASC ";
			try {
				// The condition is already inside the SQL text, so there are no selection
				// arguments.
				cursor = sqlitedb.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					String uin_id = cursor.getString(cursor
							.getColumnIndex("uin"));
					String name = cursor.getString(cursor
							.getColumnIndex("name"));
					String mood = cursor.getString(cursor
							.getColumnIndex("mood"));
					String sex = cursor.getString(cursor
							.getColumnIndex("sex"));
					String headId = cursor.getString(cursor
							.getColumnIndex("headid"));
					Boolean isOnline = cursor
							.getInt(cursor
									.getColumnIndex("online")) == 1;
					String deptId = cursor.getString(cursor
							.getColumnIndex("deptId"));
					String mobile = cursor.getString(cursor
							.getColumnIndex("mphone"));
					String sortKey = cursor.getString(cursor
							.getColumnIndex("sort_key"));
					user = new UserInfo();
					user.setId(uin_id);
					user.setName(name);
					user.setMood(mood);
					user.setSex(sex);
					user.setDeptId(deptId);
					user.setMobile(mobile);
					user.setOnline(false);
					// The stored sort_key is copied as-is, unlike findFriendBySortKeyASC, which
					// reduces it to one letter.
					user.setSortKey(sortKey);
					// 如果发生异常则头像设置为0（系统默认头像）
					try {
						user.setHeadID(Integer.parseInt(headId));
					} catch (Exception ex) {
						user.setHeadID(0);
					}
					userList.add(user);
				}
			} catch (Exception e) {
				// On an exception the rows read so far stay in the returned list.
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				close();
			}
			return userList;
		}
	}

	/**
	 * Opens the database file user.db at schema version 4. A version change triggers onUpgrade the
	 * next time getWritableDatabase runs.
	 */
	class UserInfoDBHelper extends SQLiteOpenHelper {

		// 数据库名
		private static final String DBNAME = "user.db";
		// 版本号
		private static final int VERSION = 4;

		/**
		 * 创建数据库
		 * 
		 * @param context
		 */
		public UserInfoDBHelper(Context context) {
			super(context, DBNAME, null, VERSION);

		}

		/**
		 * _id is the integer row key. There is no unique constraint on (selfuin, uin), so one row
		 * per pair depends on save checking for an existing row first.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// 创建数据表
			db.execSQL(" create table if not exists rtx_user (  _id integer primary key, selfuin varchar, uin varchar, name varchar, "
					+ " mood varchar, headid varchar, sex varchar, birthdate varchar, "
					+ " nation varchar, deptId varchar, ophone varchar, mphone varchar, mail, "
					+ " online varchar, sort_key varchar, "
					+ " lmt_per_num_gp varchar, lmt_per_sms varchar, lmt_per_lbs varchar, "
					+ " lmt_per_sz_transfile varchar) ");
		}

		/**
		 * Any version upgrade drops and recreates the table, so all stored contacts are lost and
		 * must be saved again.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// 删除表
			db.execSQL(" drop table rtx_user ");

			// 重新创建表
			db.execSQL(" create table if not exists rtx_user (  _id integer primary key, selfuin varchar, uin varchar, name varchar, "
					+ " mood varchar, headid varchar, sex varchar, birthdate varchar, "
					+ " nation varchar, deptId varchar, ophone varchar, mphone varchar, mail, "
					+ " online varchar, sort_key varchar, "
					+ " lmt_per_num_gp varchar, lmt_per_sms varchar, lmt_per_lbs varchar, "
					+ " lmt_per_sz_transfile varchar) ");
		}
	}
}
