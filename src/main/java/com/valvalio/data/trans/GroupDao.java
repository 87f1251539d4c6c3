/*
 * Stores chat groups and their members in a local SQLite database that has one table for groups
 * and one for members, with every row keyed by the owning account (selfuin). A single shared
 * instance comes from getDBProxy. Every public method synchronizes on _writeLock, calls open() to
 * build a fresh helper and writable handle, does its queries, and then calls close() in a finally
 * block, so no connection stays open between calls. Writes add a row when none matches and update
 * it otherwise. Reads rebuild Group and UserInfo objects from the rows and work out each group's
 * type from its id.
 */
package com.valvalio.data.trans;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.valvalio.data.infos.Group;
import com.valvalio.data.infos.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lazily created singleton. The Context is captured once at creation and reused until destroy()
 * clears the instance.
 */
public class GroupDao implements BaseDao{
	private static final String TAG = "Database";
	private static GroupDao instance = null;
	
	private Context context = null;
	/**
	 * Replaced on every open(), and sqlitedb is taken from it. Both are only valid between a
	 * method's open() and close().
	 */
	private GroupDBHelper helper = null;
	private SQLiteDatabase sqlitedb = null;
	
	private GroupDao(Context context) {
		this.context = context;
	}
	
	/**
	 * Must run before sqlitedb is used. A new helper is made each time, so nothing is cached from
	 * an earlier call.
	 */
	private void open() {
		helper = new GroupDBHelper(context);
		sqlitedb = helper.getWritableDatabase();
	}
	/**
	 * Closes the helper opened by the matching open(). sqlitedb still refers to the closed handle
	 * until the next open() replaces it.
	 */
	private void close() {
		helper.close();
	}
	
	/**
	 * Only clears the static reference. The next getDBProxy call builds a new instance with
	 * whatever Context it is given.
	 */
	public void destroy(){
		instance = null;
	}	
	/**
	 * The check-then-create is not synchronized. A later call with a different Context still gets
	 * the instance built with the first Context.
	 */
	public static GroupDao getDBProxy(Context context) {
		if (instance == null) {
			instance = new GroupDao(context);
		}
		return instance;
	}
	
	/**
	 * Upsert of one group row for the account. It returns 0 after committing and -1 if any
	 * exception was caught and logged, in which case endTransaction rolls the work back.
	 */
	public long saveGroup(Group group,String selfUin){
		synchronized (_writeLock) {
			open();
			SQLiteDatabase db = sqlitedb;
			Cursor cursor = null;
			try {
				db.beginTransaction();
				// Running the existence check inside the transaction keeps the check and the
				// following write together as one unit.
				cursor = db.rawQuery(" select * from rtx_group where _id = ? and selfuin = ? ", 
						new String[]{group.getId(), selfUin});
				if (cursor.moveToFirst()) {
					// The boolean from isTemp() is bound as 1 or 0, which is the value findGroup
					// later compares with 1.
					db.execSQL(" update rtx_group set selfuin = ?, _id = ?,  _name = ?,  _notice = ? , _info = ?, _temp = ?, _number=?,admin_id=?,admin_name=? " +
							" where selfuin = ? and _id = ? ", 
							new Object[]{
								selfUin, group.getId(), group.getName(), group.getNotice(), 
								group.getInfo(), group.isTemp(),group.getGrouperNum(),group.getAdminId(),group.getAdminName(),
								selfUin, group.getId()
							});
				} else {
					db.execSQL(" insert into rtx_group(selfuin, _id, _name, _notice, _info, _temp,_number,admin_id,admin_name) " +
							" values (?, ?, ?, ?, ?, ?, ?, ?, ?) ", 
							new Object[]{
								selfUin, group.getId(), group.getName(), group.getNotice(), 
								group.getInfo(), group.isTemp(),group.getGrouperNum(),group.getAdminId(),group.getAdminName()
							});
				}
				db.setTransactionSuccessful();
				return 0;
			} catch (Exception e) {
				Log.e(TAG, "Error inserting " + selfUin, e);
				return -1;
			} finally {
				// endTransaction commits only if setTransactionSuccessful was reached; otherwise
				// it discards the write.
				db.endTransaction();
				if (cursor != null) {
					cursor.close();
				}
				close();
			}
		}
	}
	
	/**
	 * Overwrites every column of an existing group row without opening a transaction. It returns
	 * -1 when no row matches the id and account, and also on any exception; no row is ever
	 * inserted.
	 */
	public long updateGroup(Group group,String selfUin){
		synchronized (_writeLock) {
			open();
			Cursor cursor = null;
			try {
				SQLiteDatabase db = sqlitedb;
				cursor = db.rawQuery(" select * from rtx_group where _id = ? and selfuin = ? ", 
						new String[]{group.getId(), selfUin});
				if (!cursor.moveToFirst()) {
					return -1;
				}
				db.execSQL(" update rtx_group set selfuin = ?, _id = ?,  _name = ?,  _notice = ? , _info = ?, _temp = ?,_number=?,admin_id=?,admin_name=? " +
						" where selfuin = ? and _id = ? ", 
						new Object[]{
							selfUin, group.getId(), group.getName(), group.getNotice(), group.getInfo(), group.isTemp(),
							group.getGrouperNum(),group.getAdminId(),group.getAdminName(),
							selfUin, group.getId()
						});
				return 0;
			} catch (Exception e) {
				Log.e(TAG, "Error updating " + selfUin, e);
				e.printStackTrace();
				return -1;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				close();
			}
		}
	}
	
	/**
	 * Changes only the name column. It returns -1 when the group row is missing or the update
	 * throws, and 0 otherwise.
	 */
	public int updateGroupName(String id,String name,String selfUin){
		synchronized (_writeLock) {
			open();
			Cursor cursor = null;
			try {
				SQLiteDatabase db = sqlitedb;
				cursor = db.rawQuery(" select * from rtx_group where _id = ? and selfuin = ? ", 
						new String[]{id, selfUin});
				if (!cursor.moveToFirst()) {
					return -1;
				}
				db.execSQL(" update rtx_group set _name = ? where selfuin = ? and _id = ? ", 
						new Object[]{name,selfUin, id}  );
				return 0;
			} catch (Exception e) {
				Log.e(TAG, "Error updating " + selfUin, e);
				e.printStackTrace();
				return -1;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				close();
			}
		}
	}
	
	/**
	 * Deletes the group's member rows and then the group row in one transaction, so either both
	 * deletions apply or neither does. It returns 0 even when nothing matched.
	 */
	public long delGroup(String selfUin, String groupId){
		synchronized (_writeLock) {
			open();
			SQLiteDatabase db = sqlitedb;
			try {
				db.beginTransaction();
				// Member rows are keyed by group_id, while the group table uses _id for the same
				// value.
				db.execSQL(" delete from rtx_group_mem where group_id = ? and selfuin = ? ", new String[]{groupId, selfUin});
				db.execSQL(" delete from rtx_group where _id = ? and selfuin = ? ", new String[]{groupId, selfUin});
				db.setTransactionSuccessful();
				return 0;
			} catch(SQLException e){
				Log.e(TAG, "Error deleting " + selfUin, e);
				return -1;
			} finally {
				db.endTransaction();
				close();
			}
		}
	}

	/**
	 * Removes the groups whose _temp equals the bound flag, stored as 1 for true and 0 for false.
	 * The member delete is limited only by selfuin.
	 */
	public long delGroup(String selfUin, boolean isTemp) {
		synchronized (_writeLock) {
			open();
			SQLiteDatabase db = sqlitedb;
			try {
				db.beginTransaction();
				db.execSQL(" delete from rtx_group_mem where selfuin = ?", new Object[]{selfUin});
				db.execSQL(" delete from rtx_group where selfuin = ? and _temp = ? ", new Object[]{selfUin, isTemp});
				db.setTransactionSuccessful();
				return 0;
			} catch(SQLException e){
				Log.e(TAG, "Error deleting " + selfUin, e);
				return -1;
			} finally {
				db.endTransaction();
				close();
			}
		}
	}
	
	/**
	 * Returns null when no row matches. Exceptions are not caught here: the finally block still
	 * closes the cursor and the helper, and then the exception reaches the caller.
	 */
	public Group findGroup(String selfUin, String groupId){
		synchronized (_writeLock) {
			open();
			SQLiteDatabase db = sqlitedb;
			Group group = null;
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(" select * from rtx_group where _id = ? and selfuin = ? ", 
						new String[]{groupId, selfUin});
				if( cursor.moveToFirst() ){
					String id = cursor.getString(cursor.getColumnIndex("_id"));
					String name = cursor.getString(cursor.getColumnIndex("_name"));
					String info = cursor.getString(cursor.getColumnIndex("_info"));
					String notice = cursor.getString(cursor.getColumnIndex("_notice"));
					// _temp holds 1 or 0 as written by saveGroup. Any value other than 1 gives
					// false.
					int num = cursor.getInt(cursor.getColumnIndex("_temp"));
					boolean temp = false;
					if(num==1){
						temp = true;
					}
					String grouperNum= cursor.getString(cursor.getColumnIndex("_number"));
					String adminId= cursor.getString(cursor.getColumnIndex("admin_id"));
					String adminName= cursor.getString(cursor.getColumnIndex("admin_name"));
					group = new Group(id,name,notice,info,temp);
					group.setGrouperNum(grouperNum);
					group.setAdminId(adminId);
					group.setAdminName(adminName);
					// ids starting with "D" are discussion groups
					if(id.startsWith("D")){
						group.setTemp(true);
						group.setType(3);
					}else{
						group.setTemp(false);
						group.setType(2);
					}
				}
				return group;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				close();
			}
		}
	}
	
	/**
	 * Returns an empty list when the account has no groups. Row mapping and the id-prefix type
	 * rule are the same as in the single-group lookup.
	 */
	public List<Group> findGroup(String selfUin){
		synchronized (_writeLock) {
			List<Group> groups = new ArrayList<>();
			open();
			SQLiteDatabase db = sqlitedb;
			Cursor cursor = null;
			try {
				// Sorting by _temp puts rows stored with 0 before those stored with 1. The final
				// temp flag of each group still comes from the id prefix.
				cursor = db.rawQuery(" select * from rtx_group where selfuin = ? order by _temp", 
						new String[]{selfUin});
				while( cursor.moveToNext() ) {
					String id = cursor.getString(cursor.getColumnIndex("_id"));
					String name = cursor.getString(cursor.getColumnIndex("_name"));
					String info = cursor.getString(cursor.getColumnIndex("_info"));
					String notice = cursor.getString(cursor.getColumnIndex("_notice"));
					int num = cursor.getInt(cursor.getColumnIndex("_temp"));
					boolean temp = false;
					if(num==1){
						temp = true;
					}
					String grouperNum= cursor.getString(cursor.getColumnIndex("_number"));
					String adminId= cursor.getString(cursor.getColumnIndex("admin_id"));
					String adminName= cursor.getString(cursor.getColumnIndex("admin_name"));
					Group group = new Group(id,name,notice,info,temp);
					group.setGrouperNum(grouperNum);
					group.setAdminId(adminId);
					group.setAdminName(adminName);
					// ids starting with "D" are discussion groups
					if(id.startsWith("D")){
						group.setTemp(true);
						group.setType(3);
					}else{
						group.setTemp(false);
						group.setType(2);
					}
					groups.add(group);
				}
				return groups;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				close();
			}
		}
	}
	
	/**
	 * Upserts every member listed in group.getGroupers(), but only when the group row already
	 * exists. If the group row is missing, the method writes nothing and still returns 0.
	 */
	public long saveGroupMem(Group group, String selfUin){
		synchronized (_writeLock) {
			open();
			Cursor cursor = null;
			SQLiteDatabase db = sqlitedb;
			try {
				db.beginTransaction();
				cursor = db.rawQuery(" select * from rtx_group where _id = ? and selfuin = ? ", 
						new String[]{group.getId(), selfUin});
				if (cursor.moveToFirst()) {
					// Closed here because the variable is reused for each member lookup, which
					// would otherwise leave this first cursor open.
					cursor.close();
					List<UserInfo> list = group.getGroupers();
					for (UserInfo grouper : list) {
						// Lookups and writes share one transaction, so a SQLException on any
						// member rolls back the whole batch and returns -1.
						cursor = db.rawQuery(" select * from rtx_group_mem " +
								" where selfuin = ? and group_id = ? and uin = ? ", 
								new String[]{selfUin, group.getId(), grouper.getId()});
						if( !cursor.moveToFirst() ){
							// birthdate, nation, ophone and mail are always written as null.
							// isOnline() is bound as 1 or 0.
							db.execSQL(" insert into rtx_group_mem(selfuin, group_id, uin, name, " +
									" mood, headid, sex, birthdate, nation, deptId, ophone, " +
									" mphone, mail, online, role) " +
									" values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ", 
									new Object[]{
										selfUin, group.getId(), grouper.getId(), grouper.getName(),
										grouper.getMood(), grouper.getHeadID(), grouper.getSex(), 
										null,null,grouper.getDeptId(), 
										null,grouper.getMobile(),null,grouper.isOnline(),
										grouper.getRole()
									});							
						} else {
							// The update has the same null columns as the insert, so existing
							// values in those four columns are cleared.
							db.execSQL(" update rtx_group_mem set name = ?, " +
									" mood = ?, headid = ?,  sex = ?, birthdate = ?, " +
									" nation = ? , deptId = ?, ophone = ?,  mphone = ?, " +
									" mail = ?, online = ?, role = ? " +
									" where selfuin = ? and group_id = ? and uin = ? ", 
									new Object[]{
										grouper.getName(), grouper.getMood(), grouper.getHeadID(), 
										grouper.getSex(),
										null,null,grouper.getDeptId(),
										null,grouper.getMobile(),null,grouper.isOnline(),
										grouper.getRole(),
										selfUin, group.getId(), grouper.getId()
									});
						}
						// Closing each member cursor inside the loop keeps only one open at a
						// time. The finally block then closes whichever cursor is left.
						cursor.close();
					}					
				}
				db.setTransactionSuccessful();
				return 0;
			} catch (SQLException e) {
				Log.e(TAG, "Error inserting " + selfUin, e);
				return -1;
			} finally {
				db.endTransaction();
				if (cursor != null) {
					cursor.close();
				}
				close();
			}

		}
	}
	
	/**
	 * Single-member variant of the group-wide upsert. It has the same rule: nothing is written
	 * unless the group row exists, and it returns 0 in that case too.
	 */
	public long saveGroupMem(String groupId, String selfUin, UserInfo info){
		synchronized (_writeLock) {
			open();
			SQLiteDatabase db = sqlitedb;
			Cursor cursor = null;
			try {
				db.beginTransaction();
				cursor = db.rawQuery(" select * from rtx_group where _id = ? and selfuin = ? ", 
						new String[]{groupId, selfUin});
				if (cursor.moveToFirst()) {
					cursor.close();
					cursor = db.rawQuery(" select * from rtx_group_mem " +
							" where selfuin = ? and group_id = ? and uin = ? ", 
							new String[]{selfUin, groupId, info.getId()});
					if( !cursor.moveToFirst() ){
						db.execSQL(" insert into rtx_group_mem(selfuin, group_id, uin, name, " +
								" mood, headid, sex, birthdate, nation, deptId, ophone, " +
								" mphone, mail, online, role) " +
								" values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ", 
								new Object[]{
									selfUin, groupId, info.getId(), info.getName(),
									info.getMood(), info.getHeadID(), info.getSex(), 
									null,null,info.getDeptId(), 
									null,info.getMobile(),null,info.isOnline(),
									info.getRole()
								});							
					} else {
						db.execSQL(" update rtx_group_mem set name = ?, " +
								" mood = ?, headid = ?,  sex = ?, birthdate = ?, " +
								" nation = ? , deptId = ?, ophone = ?,  mphone = ?, " +
								" mail = ?, online = ?, role = ? " +
								" where selfuin = ? and group_id = ? and uin = ? ", 
								new Object[]{
									info.getName(), info.getMood(), info.getHeadID(), 
									info.getSex(),
									null,null,info.getDeptId(),
									null,info.getMobile(),null,info.isOnline(),
									info.getRole(),
									selfUin, groupId, info.getId()
								});
					}
				}
				db.setTransactionSuccessful();
				return 0;
			} catch (SQLException e) {
				Log.e(TAG, "Error inserting " + selfUin, e);
				return -1;
			} finally {
				db.endTransaction();
				if (cursor != null) {
					cursor.close();
				}
				close();
			}

		}
	}
	
	/**
	 * Updates a member only if its row exists and inserts nothing otherwise, so it returns 0
	 * whether or not a row changed. It returns -1 only on SQLException.
	 */
	public long updateGroupMem(String groupId, String selfUin, UserInfo info){
		synchronized (_writeLock) {
			open();
			Cursor cursor = null;
			SQLiteDatabase db = sqlitedb;
			try {
				cursor = db.rawQuery(" select * from rtx_group_mem " + 
						" where selfuin = ? and group_id = ? and uin = ? ", 
						new String[]{selfUin, groupId, info.getId()});
				if( cursor.moveToFirst() ) {
					db.execSQL(" update rtx_group_mem set name = ?, " +
							" mood = ?, headid = ?,  sex = ?, birthdate = ?, " +
							" nation = ? , deptId = ?, ophone = ?,  mphone = ?, " +
							" mail = ?, online = ?, role = ? " +
							" where selfuin = ? and group_id = ? and uin = ? ", 
							new Object[]{
								info.getName(), info.getMood(), info.getHeadID(), 
								info.getSex(),
								null,null,info.getDeptId(),
								null,info.getMobile(),null,info.isOnline(),
								info.getRole(), 
								selfUin, groupId, info.getId()
							});
				}
				return 0;
			} catch(SQLException e){
				Log.e(TAG, "Error updating " + selfUin, e);
				return -1;
			} finally{
				if (cursor != null) {
					cursor.close();
				}
				close();
			}
		}
	}
	
	/**
	 * beginTransaction is called before the try block, so a failure there is neither logged nor
	 * turned into -1. The later delete returns 0 even when no row matched.
	 */
	public long delGroupMem(String groupId, String selfUin, String uin){
		synchronized (_writeLock) {
			open();
			SQLiteDatabase db = sqlitedb;
			db.beginTransaction();
			try {
				db.execSQL(" delete from rtx_group_mem where group_id = ? and selfuin = ? and uin = ? ", 
						new String[]{groupId, selfUin, uin});
				db.setTransactionSuccessful();
				return 0;
			} catch(SQLException e){
				Log.e(TAG, "Error deleting " + selfUin, e);
				return -1;
			} finally {
				db.endTransaction();
				close();
			}
		}
	}
	
	/**
	 * Maps every member row of the group to a UserInfo and returns an empty list when there are
	 * none. Only the columns written by the save methods are read back.
	 */
	public List<UserInfo> findGroupMem(String groupId, String selfUin){
		synchronized (_writeLock) {
			open();
			SQLiteDatabase db = sqlitedb;
			List<UserInfo> list = new ArrayList<>();
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(" select * from rtx_group_mem " + 
						" where selfuin = ? and group_id = ? ", 
						new String[]{selfUin, groupId});
				while( cursor.moveToNext() ){
					String uin = cursor.getString(cursor.getColumnIndex("uin"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String mood = cursor.getString(cursor.getColumnIndex("mood"));
					String sex = cursor.getString(cursor.getColumnIndex("sex"));
					String headId = cursor.getString(cursor.getColumnIndex("headid"));
					Boolean isOnline = cursor.getInt(cursor.getColumnIndex("online"))==1;
					String deptId = cursor.getString(cursor.getColumnIndex("deptId"));
					String mobile = cursor.getString(cursor.getColumnIndex("mphone"));
					String role = cursor.getString(cursor.getColumnIndex("role"));
					UserInfo info = new UserInfo();
					info.setId(uin);
					info.setName(name);
					info.setMood(mood);
					info.setSex(sex);
					info.setDeptId(deptId);
					info.setMobile(mobile);
					// The online flag of every returned member is set to false regardless of the
					// stored column.
					info.setOnline(false);
					info.setRole(role);
					// headid is stored as text. A null or non-numeric value such as "abc" makes
					// parseInt throw, and the head id falls back to 0.
					try{
						info.setHeadID(Integer.parseInt(headId));
					}catch(Exception e){
						info.setHeadID(0);
					}					
					list.add(info);
				}
				return list;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				close();
			}
		}	
	}
	
	/**
	 * Returns null when the member row is absent. Otherwise the fields are mapped the same way as
	 * in the list lookup.
	 */
	public UserInfo findGroupMem(String groupId, String selfUin,String memberId){
		synchronized (_writeLock) {
			open();
			SQLiteDatabase db = sqlitedb;
			UserInfo info = null;
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(" select * from rtx_group_mem " + 
						" where selfuin = ? and group_id = ? and uin = ? ", 
						new String[]{selfUin, groupId,memberId});
				if( cursor.moveToFirst()){
					String uin = cursor.getString(cursor.getColumnIndex("uin"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String mood = cursor.getString(cursor.getColumnIndex("mood"));
					String sex = cursor.getString(cursor.getColumnIndex("sex"));
					String headId = cursor.getString(cursor.getColumnIndex("headid"));
					Boolean isOnline = cursor.getInt(cursor.getColumnIndex("online"))==1;
					String deptId = cursor.getString(cursor.getColumnIndex("deptId"));
					String mobile = cursor.getString(cursor.getColumnIndex("mphone"));
					String role = cursor.getString(cursor.getColumnIndex("role"));
					 info = new UserInfo();
					info.setId(uin);
					info.setName(name);
					info.setMood(mood);
					info.setSex(sex);
					info.setDeptId(deptId);
					info.setMobile(mobile);
					info.setOnline(false);
					info.setRole(role);
					try{
						info.setHeadID(Integer.parseInt(headId));
					}catch(Exception e){
						info.setHeadID(0);
					}					
				}
				return info;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				close();
			}
		}	
	}
	
	/**
	 * Defines the schema for both tables. Every column is declared varchar, so SQLite stores bound
	 * integers such as the 1 or 0 flags as text, and getInt converts them back.
	 */
	class GroupDBHelper extends SQLiteOpenHelper {
		private static final String DBNAME = "group.db";
		/**
		 * When this number differs from the version stored on the device, SQLiteOpenHelper calls
		 * onUpgrade.
		 */
		private static final int VERSION = 6;
		public GroupDBHelper(Context c) {
			super(c, DBNAME, null, VERSION);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(" create table if not exists rtx_group ( " +
					" selfuin varchar, _id varchar, _name varchar,  " +
					" _info varchar, _notice varchar, _temp varchar," +
					"_number varchar,admin_id varchar,admin_name varchar" +
					" ) ");
			db.execSQL(" create table if not exists rtx_group_mem ( " +
					" selfuin varchar, group_id varchar, uin varchar, name varchar,  " +
					" mood varchar, headid varchar, sex varchar, birthdate varchar,  " +
					" nation varchar, deptId varchar, ophone varchar, mphone varchar,  " +
					" mail varchar, online varchar, role varchar" +
					" ) ");		
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL(" drop table rtx_group ");
			db.execSQL(" drop table rtx_group_mem ");
			db.execSQL(" create table if not exists rtx_group ( " +
					" selfuin varchar, _id varchar, _name varchar,  " +
					" _info varchar, _notice varchar, _temp varchar," +
					"_number varchar,admin_id varchar,admin_name varchar" +
					" ) ");
			db.execSQL(" create table if not exists rtx_group_mem ( " +
					" selfuin varchar, group_id varchar, uin varchar, name varchar,  " +
					" mood varchar, headid varchar, sex varchar, birthdate varchar,  " +
					" nation varchar, deptId varchar, ophone varchar, mphone varchar,  " +
					" mail varchar, online varchar, role varchar" +
					" ) ");	
		}
	}
}
