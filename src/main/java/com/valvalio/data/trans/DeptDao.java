/*
 * Keeps departments and their members for each signed-in user in one SQLite table, rtx_dept, keyed
 * by selfuin so several accounts share one file. Access goes through the getDBProxy singleton.
 * Every public method takes _writeLock, opens a fresh helper and writable database, runs its
 * statements and closes the helper in finally, so no connection stays open between calls.
 * Department rows from save and member rows from saveMem sit side by side and differ only in which
 * columns are filled; the find methods turn rows back into Dept or UserInfo objects.
 */
package com.valvalio.data.trans;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.valvalio.data.infos.Dept;
import com.valvalio.data.infos.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class DeptDao implements BaseDao {
    /**
     * Replaced on every open(), so it always refers to the helper of the call in progress.
     */
    private DeptDBHelper helper = null;
    private static final String TAG="Database";
    private SQLiteDatabase sqlitedb = null;
    private Context context=null;
    /**
     * destroy clears this, so the next getDBProxy builds a new DeptDao with the context it is
     * given.
     */
    private static DeptDao instance;

    private DeptDao(Context ctx) {
        context = ctx;
    }

    /**
     * 关闭数据库
     */
    private void close() {
        helper.close();
    }

    public void destroy() {
        instance = null;
    }

    /**
     * The context from the first call is kept for the life of the instance; later calls get that
     * same instance whatever context they pass.
     */
    public static DeptDao getDBProxy(Context context) {
        if (instance == null) {
            instance = new DeptDao(context);
        }
        return instance;
    }

    /**
     * 打开数据库
     */
    private void open() {
        // close() in each method's finally releases this helper, and the next call reopens the
        // database from the file.
        helper = new DeptDBHelper(context);
        sqlitedb = helper.getWritableDatabase();
    }

    class DeptDBHelper extends SQLiteOpenHelper {
        private static final String DBNAME = "dept.db";
        /**
         * Raising this number makes onUpgrade run on the next open.
         */
        private static final int VERSION = 4;

        public DeptDBHelper(Context con) {
            super(con, DBNAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // No primary key or unique constraint, so repeated inserts add duplicate rows; save
            // and saveMem replace data by deleting first.
            String sql = "create table if not exists rtx_dept(selfuin varhcar, id varchar, pid varchar, name varchar, " +
                    " userid varchar, username varchar, mood varhcar, headid varchar, " +
                    " online varchar, mobile varchar, sign varchar, opttime varchar)";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Rows of every account are lost on upgrade and come back only through later save
            // calls.
            String sql = " drop table rtx_dept ";
            db.execSQL(sql);
            sql = "create table if not exists rtx_dept(selfuin varhcar, id varchar, pid varchar, name varchar, " +
                    " userid varchar, username varchar, mood varhcar, headid varchar, " +
                    " online varchar, mobile varchar, sign varchar, opttime varchar)";
            db.execSQL(sql);
        }

    }

    /**
     * Replaces the children of pid for this account. It deletes everything under pid, then inserts
     * one row per department with only selfuin, id, pid, name and opttime set. Example: saving two
     * departments under pid "7" where three were stored leaves exactly the two new rows. An empty
     * list just clears pid. Returns 0 on success and -1 when an SQLException rolls the transaction
     * back; other exceptions propagate after rollback.
     */
    public long save(List<Dept> deptList, String pid, UserInfo self) {
        synchronized (_writeLock) {
            open();
            long saved = -1;
            SQLiteDatabase db = sqlitedb;
            // The delete and the inserts share one transaction, so a failure midway leaves the
            // earlier rows under pid in place.
            db.beginTransaction();
            try {
                String sql = "delete from rtx_dept where pid = ? and selfuin = ? ";
                String[] args = new String[]{pid, self.getId()};
                db.execSQL(sql, args);
                for (Dept dept : deptList) {
                    sql = "insert into rtx_dept(selfuin, id, pid, name, opttime) values (?, ?, ?, ?, ?)";
                    // opttime is the insert time in epoch milliseconds, kept in a varchar column.
                    Object[] arg = new Object[]{self.getId(), dept.getId(), pid, dept.getName(), System.currentTimeMillis()};
                    db.execSQL(sql, arg);
                }
                db.setTransactionSuccessful();
                saved = 0;
            } catch (SQLException e) {
                Log.e(TAG, "Error inserting " + pid, e);
                saved = -1;
            } finally {
                db.endTransaction();
                close();
            }
            return saved;
        }
    }


    /**
     * Replaces everything under pid with one row per member of dept. Each row copies the
     * department name and puts the member id into both id and userid. Because it also deletes by
     * pid, it removes department rows that save wrote under the same pid. Returns 0 or -1 and
     * rolls back the same way as save.
     */
    public long saveMem(Dept dept, String pid, UserInfo self) {
        synchronized (_writeLock) {
            open();
            long saved = -1;
            SQLiteDatabase db = sqlitedb;
            db.beginTransaction();
            try {
                String sql = "delete from rtx_dept where pid = ? and selfuin = ? ";
                String[] args = new String[]{pid, self.getId()};
                db.execSQL(sql, args);
                List<UserInfo> memberList = dept.getMemberList();
                for (UserInfo u : memberList) {
                    sql = " insert into rtx_dept(selfuin, id, pid, name, userid, username, " +
                            " mood, headid, online, mobile, opttime) " +
                            " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                    Object[] arg = new Object[]{self.getId(), u.getId(), pid, dept.getName(),
                            u.getId(), u.getName(), u.getMood(), u.getHeadID(), u.isOnline(), u.getMobile(), System.currentTimeMillis()};
                    db.execSQL(sql, arg);
                }
                db.setTransactionSuccessful();
                saved = 0;
            } catch (SQLException e) {
                Log.e(TAG, "Error inserting " + dept.getId(), e);
                saved = -1;
            } finally {
                db.endTransaction();
                close();
            }
            return saved;
        }
    }


    /**
     * Removes every row of this account whose id equals the department's id, without a
     * transaction; any exception is logged and rethrown after the database is closed.
     */
    public void delete(Dept dept, UserInfo self) {
        synchronized (_writeLock) {
            open();
            SQLiteDatabase db = sqlitedb;
            try {
                String sql = "delete from rtx_dept where id = ? and selfuin = ? ";
                String[] args = new String[]{dept.getId(), self.getId()};
                db.execSQL(sql, args);
            } catch (Exception e) {
                Log.e(TAG, "Error selecting " + dept.getId(), e);
                throw e;
            } finally {
                close();
            }
        }
    }

    /**
     * With no catch, a failure is rolled back by endTransaction and the exception reaches the
     * caller.
     */
    public void deleteByPid(String pid, UserInfo self) {
        synchronized (_writeLock) {
            open();
            SQLiteDatabase db = sqlitedb;
            db.beginTransaction();
            try {
                String sql = "delete from rtx_dept where pid = ? and selfuin = ? ";
                String[] args = new String[]{pid, self.getId()};
                db.execSQL(sql, args);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                close();
            }
        }
    }

    /**
     * Deletes the rows of every account, not only the current one.
     */
    public void delAll() {
        synchronized (_writeLock) {
            open();
            try {
                String sql = "delete from rtx_dept";
                sqlitedb.execSQL(sql);
            } catch (Exception e) {
                Log.e(TAG, "Error deleting  ", e);
                throw e;
            } finally {
                close();
            }
        }
    }

    /**
     * Builds a Dept from the first row whose id matches. The loop body ends in break, so it runs
     * at most once and any further matches are ignored. Returns null when no row matches;
     * otherwise the Dept carries a one-member list made from that row's member columns.
     */
    public Dept find(String id, UserInfo self) {
        synchronized (_writeLock) {
            open();
            Dept dept = null;
            Cursor cs = null;
            List<UserInfo> memberList = new ArrayList<UserInfo>();
            try {
                String sql = "select * from rtx_dept where id = ? and selfuin = ? ";
                cs = sqlitedb.rawQuery(sql, new String[]{id.toString(), self.getId()});
                while (cs.moveToFirst()) {
                    String mid = cs.getString(cs.getColumnIndex("id"));
                    String depName = cs.getString(cs.getColumnIndex("name"));
                    String userid = cs.getString(cs.getColumnIndex("userid"));
                    String username = cs.getString(cs.getColumnIndex("username"));
                    String mood = cs.getString(cs.getColumnIndex("mood"));
                    String headid = cs.getString(cs.getColumnIndex("headid"));
                    boolean online = (cs.getInt(cs.getColumnIndex("online")) == 1) ? true : false;
                    String mobile = cs.getString(cs.getColumnIndex("mobile"));
                    String pid = cs.getString(cs.getColumnIndex("pid"));

                    UserInfo u = new UserInfo();
                    u.setId(userid);
                    u.setName(username);
                    u.setMood(mood);
                    try {
                        // headid is text and is null on department rows written by save; parseInt
                        // then throws and the head id falls back to 0.
                        u.setHeadID(Integer.parseInt(headid));
                    } catch (Exception e) {
                        u.setHeadID(0);
                    }
                    u.setOnline(false);
                    u.setMobile(mobile);

                    memberList.add(u);

                    dept = new Dept();
                    dept.setId(mid);
                    dept.setName(depName);
                    dept.setPid(pid);
                    dept.setMemberList(memberList);
                    break;
                }
            } finally {
                if (cs != null) cs.close();
                close();
            }
            return dept;
        }
    }

    /**
     * Returns one Dept per row under pid, each with its own one-element member list, sorted by id
     * as text, so "10" comes before "9". Returns an empty list when nothing matches; exceptions
     * are printed and rethrown after the cursor and database are closed.
     */
    public List<Dept> findByPid(String pid, UserInfo self) {
        synchronized (_writeLock) {
            open();
            List<Dept> deptList = new ArrayList<Dept>();
            Cursor cs = null;
            try {
                String sql = "select * from rtx_dept where pid = ? and selfuin = ? order by id asc ";
                cs = sqlitedb.rawQuery(sql, new String[]{pid, self.getId()});
                while (cs.moveToNext()) {
                    String id = cs.getString(cs.getColumnIndex("id"));
                    String depName = cs.getString(cs.getColumnIndex("name"));
                    String userid = cs.getString(cs.getColumnIndex("userid"));
                    String username = cs.getString(cs.getColumnIndex("username"));
                    String mood = cs.getString(cs.getColumnIndex("mood"));
                    String headid = cs.getString(cs.getColumnIndex("headid"));
                    boolean online = (cs.getInt(cs.getColumnIndex("online")) == 1) ? true : false;
                    String mobile = cs.getString(cs.getColumnIndex("mobile"));
                    String opttime = cs.getString(cs.getColumnIndex("opttime"));


                    UserInfo u = new UserInfo();
                    u.setId(userid);
                    u.setName(username);
                    u.setMood(mood);
                    try {
                        u.setHeadID(Integer.parseInt(headid));
                    } catch (Exception e) {
                        u.setHeadID(0);
                    }
                    u.setOnline(false);
                    u.setMobile(mobile);

                    List<UserInfo> memberList = new ArrayList<UserInfo>();
                    memberList.add(u);

                    Dept dept = new Dept();
                    dept.setId(id);
                    dept.setName(depName);
                    dept.setMemberList(memberList);
                    dept.setOpttime(opttime);
                    dept.setPid(pid);

                    deptList.add(dept);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            } finally {
                if (cs != null) cs.close();
                close();
            }
            return deptList;
        }
    }

    /**
     * Looks a member up by userid across departments and returns a list with at most the first
     * match, using its pid as the department id, or an empty list. Here headid has no fallback, so
     * a null or non-numeric value throws out of the method instead of becoming 0.
     */
    public List<UserInfo> findMember(String id, UserInfo self) {
        synchronized (_writeLock) {
            open();
            List<UserInfo> memberList = new ArrayList<UserInfo>();
            Cursor cs = null;
            try {
                String sql = "select * from rtx_dept where userid = ? and selfuin = ? ";
                cs = sqlitedb.rawQuery(sql, new String[]{id, self.getId()});
                if (cs.moveToFirst()) {
                    String userid = cs.getString(cs.getColumnIndex("userid"));
                    String username = cs.getString(cs.getColumnIndex("username"));
                    String mood = cs.getString(cs.getColumnIndex("mood"));
                    String headid = cs.getString(cs.getColumnIndex("headid"));
                    boolean online = (cs.getInt(cs.getColumnIndex("online")) == 1) ? true : false;
                    String mobile = cs.getString(cs.getColumnIndex("mobile"));
                    String pid = cs.getString(cs.getColumnIndex("pid"));

                    UserInfo u = new UserInfo();
                    u.setId(userid);
                    u.setName(username);
                    u.setMood(mood);
                    u.setHeadID(Integer.parseInt(headid));
                    u.setOnline(false);
                    u.setMobile(mobile);
                    u.setDeptId(pid);

                    memberList.add(u);
                }
            } finally {
                if (cs != null) cs.close();
                close();
            }
            return memberList;
        }
    }
}
