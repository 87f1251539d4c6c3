/*
 * Keeps vote options per task in the local SQLite file option.db, mapping rows to OptionObj. The
 * class uses the same lazy singleton and open/close-per-call pattern as CandidateDao. Each data
 * method holds the shared BaseDao._writeLock, so options and candidates are never written at the
 * same time. A row is looked up by task_id together with option_id. The list save and hasSaved
 * check that pair before inserting; the single-row save inserts without looking. update fills in
 * the chosen candidate for one option.
 */
package com.valvalio.jsvote.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valvalio.jsvote.entity.OptionObj;

import java.util.ArrayList;
import java.util.List;

/**
 * 选项表操作类
 *
 */
public class OptionDao implements BaseDao {

    /**
     * Handed to a new helper on every open(); it comes from the first getDBProxy call after a
     * destroy().
     */
    private Context context = null;
    /**
     * Null until the first open(), so close() relies on open() having run earlier in the same
     * method.
     */
    private UserInfoDBHelper helper = null;
    /**
     * Handle from the latest open(); it is invalid once close() has closed the helper.
     */
    private SQLiteDatabase sqlitedb = null;

    // 私有化构造函数，保持单例
    private OptionDao(Context context) {
        this.context = context;
    }

    private void close() {
        helper.close();
    }

    /**
     * Only clears the singleton reference; no database connection is closed.
     */
    public void destroy() {
        instance = null;
    }

    private static OptionDao instance;

    /**
     * Lazy creation without its own locking; later context arguments are ignored while an instance
     * exists.
     */
    public static OptionDao getDBProxy(Context context) {
        if (instance == null) {
            instance = new OptionDao(context);
        }
        return instance;
    }

    // 打开 数据库连接
    private synchronized void open() {
        // Each call makes a fresh helper; the first getWritableDatabase on a new file runs
        // onCreate.
        helper = new UserInfoDBHelper(context);
        sqlitedb = helper.getWritableDatabase();
    }

    class UserInfoDBHelper extends SQLiteOpenHelper {

        private static final String DBNAME = "option.db";
        /**
         * Raising this makes SQLiteOpenHelper call onUpgrade, which discards every stored option.
         */
        private static final int VERSION = 1;

        public UserInfoDBHelper(Context context) {
            super(context, DBNAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // can and can_id hold the chosen candidate's text and id for the option; update
            // rewrites them.
            db.execSQL(" create table if not exists option (" + "  _id INTEGER primary key, "
                    + "option_id TEXT, " // 选项id
                    + "option_contents TEXT, " // 选项内容
                    + "can TEXT, " // 被选人
                    + " task_id TEXT, " // 任务id
                    + "can_id TEXT" + ") ");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops and recreates the table regardless of the version numbers, so existing options
            // are lost on upgrade.
            db.execSQL(" drop table option ");
            db.execSQL(" create table if not exists option (" + "  _id INTEGER primary key, "
                    + "option_id TEXT, " // 选项id
                    + "option_contents TEXT, " // 选项内容
                    + "can TEXT, " // 被选人
                    + " task_id TEXT, " // 任务id
                    + "can_id TEXT" + ") ");
        }

    }

    /**
     *判断是否存在某条数据
     * @param optionObj
     * @return
     */
    public boolean hasSaved(OptionObj optionObj) {
        synchronized (_writeLock) {

            // 建立数据连接
            open();
            // Starts true and is cleared only when the lookup finds no row.
            boolean hasSaved = true;//判断是否存在
            SQLiteDatabase db = sqlitedb;
            Cursor cursor = null;
            try {
                // The transaction wraps a single read and changes no data.
                db.beginTransaction();
                String sql = "select * from option where task_id = ? and option_id=? ";
                String[] values = new String[]{optionObj.getTask_id(), optionObj.getOption_id()};
                cursor = db.rawQuery(sql, values);
                // moveToFirst is false only when no row has this task_id and option_id.
                if (!cursor.moveToFirst()) {
                   //不存在
                    hasSaved = false;
                }
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                // A failed lookup is reported as not saved; finally still closes the cursor and
                // the database.
                return false;
            } finally {
                db.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return hasSaved;
        }
    }

    /**
     *保存
     * @param list
     * @return
     */
    public long save(List<OptionObj> list) {
        // Inserts only the options whose task_id and option_id pair is not yet stored; matching
        // rows keep their old contents and candidate.
        synchronized (_writeLock) {

            // 建立数据连接
            open();
            int flag = -1;//返回状态编码
            SQLiteDatabase db = sqlitedb;
            Cursor cursor = null;
            try {
                db.beginTransaction();
                for (OptionObj optionObj : list) {
                    String sql = "select * from option where task_id = ? and option_id=? ";
                    // Closes the previous iteration's cursor before the next query reuses the
                    // variable.
                    if (cursor != null)
                        cursor.close();
                    cursor = db.rawQuery(sql, new String[]{optionObj.getTask_id(), optionObj.getOption_id()});
                    // An option is inserted only when no row matches; otherwise it is skipped.
                    if (!cursor.moveToFirst()) {
                        //数据库里没有记录
                        db.execSQL(" insert into option(option_id, option_contents, can, task_id, can_id)  values (?, ?, ?, ?, ?)",
                                new Object[]{optionObj.getOption_id(),
                                        optionObj.getOption_contents(),
                                        optionObj.getCan(),
                                        optionObj.getTask_id(),
                                        optionObj.getCan_id()});
                    }

                }
                // Reached only if every lookup and insert in the loop succeeded; otherwise
                // endTransaction rolls back all inserts from this call.
                db.setTransactionSuccessful();
                flag = 0;
            } catch (SQLException e) {
                flag = -1;
            } finally {
                db.endTransaction();
                // Closes the cursor of the last iteration; earlier cursors were closed inside the
                // loop.
                if(cursor != null)
                cursor.close();
                close();
            }
            return flag;
        }
    }

    //保存
    public long save(OptionObj optionObj) {
        // Inserts without checking for an existing row, so calling it twice with the same option
        // stores two rows; hasSaved can be used first to tell.
        synchronized (_writeLock) {

            // 建立数据连接
            open();
            int flag = -1;//返回状态编码
            SQLiteDatabase db = sqlitedb;
            try {
                db.beginTransaction();
                    db.execSQL(" insert into option(option_id, option_contents, can, task_id, can_id)  values (?, ?, ?, ?, ?)",
                            new Object[]{optionObj.getOption_id(),
                                    optionObj.getOption_contents(),
                                    optionObj.getCan(),
                                    optionObj.getTask_id(),
                                    optionObj.getCan_id()});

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
     * 更新选项的被选人
     * @param can
     * @param can_id
     * @param task_id
     * @param option_id
     * @return
     */
    public long update(String can, String can_id,String task_id, String option_id) {
        // Sets the candidate fields of one option identified by task and option id.
        synchronized (_writeLock) {
            open();
            int flag = -1;//返回状态编码

            SQLiteDatabase db = sqlitedb;
            db.beginTransaction();
            try {
                    // Every row matching task_id and option_id gets the new can and can_id. If
                    // none match, nothing changes and the result is still 0.
                    db.execSQL(" update option set can=?, can_id=? where task_id=? and option_id=? ",
                            new Object[]{can,
                                    can_id, task_id, option_id});
                db.setTransactionSuccessful();
                flag = 0;
            } catch (SQLException e) {
                e.printStackTrace();
                flag = -1;
            } finally {
                db.endTransaction();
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
        // Removes all options of the task; the result is 0 even when no row matched.
        synchronized (_writeLock) {
            open();
            SQLiteDatabase db = sqlitedb;
            db.beginTransaction();
            try {
                db.execSQL("delete from option where task_id = ? ", new String[]{task_id});
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                // finally still ends the transaction and closes the database before this value is
                // returned.
                return -1;
            } finally {
                db.endTransaction();
                close();
            }
            return 0;
        }
    }

    /**
     * 查找
     */
    public List<OptionObj> findFriend(String task_id) {
        // Reads take the same lock as writes, so they wait for any running DAO operation.
        synchronized (_writeLock) {
            List<OptionObj> list = new ArrayList<OptionObj>();
            open();
            SQLiteDatabase db = sqlitedb;
            Cursor cursor = null;
            try {
                // No ORDER BY, so options come back in storage order as SQLite returns them.
                String sql = "select * from option where task_id=? ";
                cursor = db.rawQuery(sql, new String[]{task_id});
                while (cursor.moveToNext()) {
                    String option_id = cursor.getString(cursor.getColumnIndex("option_id"));
                    String option_contents = cursor.getString(cursor.getColumnIndex("option_contents"));
                    String can = cursor.getString(cursor.getColumnIndex("can"));
                    // task_id is read from the row; it equals the argument because of the WHERE
                    // clause.
                    String tid = cursor.getString(cursor.getColumnIndex("task_id"));
                    String can_id = cursor.getString(cursor.getColumnIndex("can_id"));
                    OptionObj optionObj = new OptionObj();
                    optionObj.setOption_id(option_id);
                    optionObj.setOption_contents(option_contents);
                    optionObj.setCan(can);
                    optionObj.setTask_id(tid);
                    optionObj.setCan_id(can_id);
                    list.add(optionObj);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                // With no catch block, an SQLException reaches the caller after the cursor and
                // database are closed.
                close();
            }
            return list;
        }
    }

}
