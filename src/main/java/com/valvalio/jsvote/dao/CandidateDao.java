/*
 * Stores candidates per task in the local SQLite file candidate.db and converts rows to and from
 * CandidateObj. Callers reach the single instance through getDBProxy. Each data method holds the
 * shared BaseDao._writeLock and follows one cycle: open() builds a fresh helper and writable
 * database, the SQL runs, and close() releases the helper in a finally block. Writes run in one
 * transaction and return 0 on success or -1 on SQLException. Reads return a new list, empty when
 * nothing matches. Stored rows get isChoused 0 and a sort_key made by PingyinUtil.toSpell from the
 * name.
 */
package com.valvalio.jsvote.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valvalio.jsvote.entity.CandidateObj;
import com.valvalio.jsvote.util.PingyinUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *  候选者操作的数据库业务对象
 *
 */
public class CandidateDao implements BaseDao {

    /**
     * Passed to the helper on every open(); only the context from the first getDBProxy call after
     * a destroy() is kept.
     */
    private Context context = null;
    /**
     * Replaced on every open() call and null before the first one, so close() depends on open()
     * having run in the same method.
     */
    private UserInfoDBHelper helper = null;
    /**
     * Handle from the latest open(); each method copies it into a local db and uses it only
     * between open() and close().
     */
    private SQLiteDatabase sqlitedb = null;

    // 私有化构造函数，保持单例
    private CandidateDao(Context context) {
        this.context = context;
    }

    /**
     * Closing the helper also closes the database it handed out, so sqlitedb must not be touched
     * again until the next open().
     */
    private void close() {
        helper.close();
    }

    /**
     * Only clears the static reference, so the next getDBProxy builds a new instance; no database
     * is closed here.
     */
    public void destroy() {
        instance = null;
    }

    private static CandidateDao instance;

    /**
     * Lazy singleton without its own locking; the context argument is used only when no instance
     * exists yet and is ignored otherwise.
     */
    public static CandidateDao getDBProxy(Context context) {
        if (instance == null) {
            instance = new CandidateDao(context);
        }
        return instance;
    }

    // 打开 数据库连接
    private synchronized void open() {
        // A new helper is made on each call; getWritableDatabase runs onCreate the first time the
        // file is created, so the table exists before any query below.
        helper = new UserInfoDBHelper(context);
        sqlitedb = helper.getWritableDatabase();
    }

    class UserInfoDBHelper extends SQLiteOpenHelper {

        private static final String DBNAME = "candidate.db";
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade on files made with a lower
         * version.
         */
        private static final int VERSION = 1;

        public UserInfoDBHelper(Context context) {
            super(context, DBNAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // _id is the integer primary key; task and acc together identify a candidate for the
            // single-row save and update, but no constraint enforces that pair.
            db.execSQL(" create table if not exists candidate (" + "  _id INTEGER primary key, "
                    + "task TEXT, " // 任务id
                    + "acc TEXT, " // 业务id
                    + "name TEXT, " // 用户名
                    + " uid TEXT, "// 用户id
                    + "sort_key TEXT, " // 排序字段：拼音
                    + "isChoused INTEGER" + ") ");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops and recreates the table whatever the old and new versions are, so all stored
            // candidates are lost on upgrade.
            db.execSQL(" drop table candidate ");
            db.execSQL(" create table if not exists candidate (" + "  _id INTEGER primary key, "
                    + "task TEXT, " // 任务id
                    + "acc TEXT, " // 业务id
                    + "name TEXT, " // 用户名
                    + " uid TEXT, "// 用户id
                    + "sort_key TEXT, " // 排序字段：拼音
                    + "isChoused INTEGER" + ") ");
        }

    }

    /**
     * 保存一帐号信息  不包含状态信息
     *
     * @param userInfo
     * @return
     */
    public long save(CandidateObj userInfo, String task_id) {
        // Holding the lock shared by all BaseDao classes makes this read-then-write run without
        // another DAO operation in between.
        synchronized (_writeLock) {

            // 建立数据连接
            open();
            int flag = -1;//返回状态编码
            SQLiteDatabase db = sqlitedb;
            Cursor cursor = null;
            try {
                db.beginTransaction();
                // Looks for an existing row with the same task and account to choose between
                // insert and update.
                String sql = "select * from candidate where task = ? and acc = ? ";
                String[] values = new String[]{task_id, userInfo.getCandidate_acc()};
                cursor = db.rawQuery(sql, values);
                // No first row means no match, so it inserts; otherwise the matching row is
                // rewritten. In both branches isChoused is set back to 0 and sort_key is
                // recomputed from the name.
                if (!cursor.moveToFirst()) {
                    db.execSQL(" insert into candidate(task, acc, name, uid, sort_key,isChoused)  values (?, ?, ?, ?, ?, ?)",
                            new Object[]{task_id,
                                    userInfo.getCandidate_acc(),
                                    userInfo.getCandidate_name(),
                                    userInfo.getCandidate_id(),
                                   PingyinUtil.toSpell(userInfo.getCandidate_name()),
                                    0});
                } else {
                    //已经存在
                    db.execSQL(" update candidate set task = ?, acc = ?, name = ?, uid = ?,  sort_key = ?, isChoused = ? where task = ? and acc = ? ",
                            new Object[]{task_id,
                                    userInfo.getCandidate_acc(),
                                    userInfo.getCandidate_name(),
                                    userInfo.getCandidate_id(),
                                   PingyinUtil.toSpell(userInfo.getCandidate_name()),
                                    0,
                                    task_id,
                                    userInfo.getCandidate_acc()});
                }
                // Marking success before endTransaction commits; if an SQLException skips this
                // line, endTransaction in finally rolls the transaction back.
                db.setTransactionSuccessful();
                flag = 0;
            } catch (SQLException e) {
                flag = -1;
            } finally {
                // endTransaction, cursor close and close() run in finally so the database is
                // released on both success and failure.
                db.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            // Returned as 0 or -1 although the declared type is long.
            return flag;
        }
    }

    /**
     * 批量保存候选人
     * @param list
     * @return
     */
    public long save(List<CandidateObj> list, String task_id) {
        // Unlike the single-row save, no existing-row check is made, so saving the same list twice
        // for a task stores every candidate twice.
        synchronized (_writeLock) {

            // 建立数据连接
            open();
            int flag = -1;//返回状态编码
            SQLiteDatabase db = sqlitedb;
            try {
                db.beginTransaction();
                // All inserts share one transaction: one SQLException rolls back the whole list.
                // An empty list commits nothing and returns 0.
                for (CandidateObj userInfo : list) {
                    db.execSQL(" insert into candidate(task, acc, name, uid, sort_key,isChoused)  values (?, ?, ?, ?, ?, ?)",
                            new Object[]{task_id,
                                    userInfo.getCandidate_acc(),
                                    userInfo.getCandidate_name(),
                                    userInfo.getCandidate_id(),
                                    PingyinUtil.toSpell(userInfo.getCandidate_name()),
                                    0});
                }
                // Reached only when every insert succeeded.
                db.setTransactionSuccessful();
                flag = 0;
            } catch (SQLException e) {
                flag = -1;
            } finally {
                db.endTransaction();
                close();
            }
            return flag;
        }
    }

    /**
     * 更新
     * @param userInfo
     * @return
     */
    public long update(CandidateObj userInfo, String task_id) {
        // Changes only rows that already exist; a candidate not yet stored is not inserted.
        synchronized (_writeLock) {
            open();
            int flag = -1;//返回状态编码

            Cursor cursor = null;
            SQLiteDatabase db = sqlitedb;
            // The transaction starts before try, so an exception from beginTransaction itself
            // skips the finally block.
            db.beginTransaction();
            try {
                String sql = "select * from candidate where task = ? and acc = ? ";
                String[] values = new String[]{task_id, userInfo.getCandidate_acc()};
                cursor = db.rawQuery(sql, values);
                // When no row matches, nothing is written and the method still returns 0.
                if (cursor.moveToFirst()) {
                    //已经存在
                    db.execSQL(" update candidate set task = ?, acc = ?, name = ?, uid = ?,  sort_key = ?, isChoused = ? where task = ? and acc = ? ",
                            new Object[]{task_id,
                                    userInfo.getCandidate_acc(),
                                    userInfo.getCandidate_name(),
                                    userInfo.getCandidate_id(),
                                    PingyinUtil.toSpell(userInfo.getCandidate_name()),
                                    0,
                                    task_id,
                                    userInfo.getCandidate_acc()});
                }
                db.setTransactionSuccessful();
                flag = 0;
            } catch (SQLException e) {
                e.printStackTrace();
                flag = -1;
            } finally {
                db.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return flag;
        }
    }

    /**
     * 删除
     * @param task_id
     * @return
     */
    public long delete(String task_id) {
        synchronized (_writeLock) {
            open();
            SQLiteDatabase db = sqlitedb;
            db.beginTransaction();
            try {
                // Removes every candidate row of the task; a task with no rows still returns 0.
                db.execSQL("delete from candidate where task = ? ", new String[]{task_id});
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                // This return value is kept, but finally still ends the transaction and closes the
                // database before the method exits.
                return -1;
            } finally {
                db.endTransaction();
                close();
            }
            return 0;
        }
    }

    /**
     * 查找所有
     */
    public List<CandidateObj> findFriend(String task_id) {
        // Reads hold the same lock as writes, so they wait for any running DAO write.
        synchronized (_writeLock) {
            List<CandidateObj> list = new ArrayList<CandidateObj>();
            open();
            SQLiteDatabase db = sqlitedb;
            Cursor cursor = null;
            try {
                // No ORDER BY, so rows come back in whatever order SQLite returns them, unlike
                // queryByCondition.
                String sql = "select * from candidate where task = ?  ";
                cursor = db.rawQuery(sql, new String[]{task_id});
                while (cursor.moveToNext()) {
                    String acc = cursor.getString(cursor.getColumnIndex("acc"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String uid = cursor.getString(cursor.getColumnIndex("uid"));
                    String sort_key = cursor.getString(cursor.getColumnIndex("sort_key"));
                    int isChoused_int = cursor.getInt(cursor.getColumnIndex("isChoused"));
                    boolean isChoused = false;
                    // Only the stored value 1 maps to true; 0, the value every save writes, and
                    // any other number map to false.
                    if (isChoused_int == 1) {
                        isChoused = true;
                    }

                    CandidateObj userInfo = new CandidateObj();
                    userInfo.setCandidate_acc(acc);
                    userInfo.setCandidate_name(name);
                    userInfo.setCandidate_id(uid);
                    userInfo.setSortKey(sort_key);
                    userInfo.setChoused(isChoused);
                    list.add(userInfo);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                // There is no catch here, so an SQLException propagates to the caller after the
                // cursor and database are closed.
                close();
            }
            return list;
        }
    }

    /**
     * 根据条件查询
     * @param condition
     * @return
     */
    public List<CandidateObj> queryByCondition(String condition) {
        // The list is created before the lock is taken; it is filled only inside it.
        List<CandidateObj> list = new ArrayList<CandidateObj>();
        synchronized (_writeLock) {
            open();
            SQLiteDatabase db = sqlitedb;
            Cursor cursor = null;
            try {
                // condition is pasted into the WHERE clause as-is with no bind arguments, so it
                // must be a complete SQL expression with literals quoted. For example, task = '7'
                // gives "where 1 = 1 and task = '7' order by sort_key ASC".
                String sql = "select * from candidate where 1 = 1 and " + condition + " order by sort_key ASC ";
                // Null selection args fit because the built SQL has no ? placeholders.
                cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    String acc = cursor.getString(cursor.getColumnIndex("acc"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String uid = cursor.getString(cursor.getColumnIndex("uid"));
                    String sort_key = cursor.getString(cursor.getColumnIndex("sort_key"));
                    int isChoused_int = cursor.getInt(cursor.getColumnIndex("isChoused"));
                    boolean isChoused = false;
                    if (isChoused_int == 1) {
                        isChoused = true;
                    }

                    CandidateObj userInfo = new CandidateObj();
                    userInfo.setCandidate_acc(acc);
                    userInfo.setCandidate_name(name);
                    userInfo.setCandidate_id(uid);
                    userInfo.setSortKey(sort_key);
                    userInfo.setChoused(isChoused);
                    list.add(userInfo);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return list;
        }
    }

}
