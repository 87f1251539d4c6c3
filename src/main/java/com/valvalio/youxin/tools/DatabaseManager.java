/*
 * Keeps one shared SQLite connection for the app's chat storage and wraps the reads and writes of
 * its tables: the recent-contact list rtx_near, the message history rtx_history, and shared posts
 * and their comments in fd_msg and fd_comment. initializeInstance must run once before
 * getInstance, which otherwise throws. Each data method borrows the connection through the
 * reference-counted openDatabase and returns it through closeDatabase in a finally block. Because
 * of that counting, nested calls such as the row count inside a paged query reuse one open handle.
 * Errors are mostly printed and swallowed, which leaves empty lists, unchanged pages or writes
 * that did nothing.
 */
package com.valvalio.youxin.tools;

import android.app.Application;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.valvalio.data.infos.Bean;
import com.valvalio.data.infos.Group;
import com.valvalio.data.infos.Page;
import com.valvalio.data.infos.ShareComment;
import com.valvalio.data.infos.ShareMessage;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.data.trans.MessageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Singleton data-access object; the single instance and its helper are created together in
 * initializeInstance, and the methods below reach the connection through getInstance().
 */
public class DatabaseManager {

    /**
     * Number of callers currently holding the connection; the moves from 0 to 1 on open and from 1
     * to 0 on close decide when the handle is actually obtained and closed.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger(0);
    /**
     * The one shared manager, created only by initializeInstance.
     */
    private static DatabaseManager instance;
    /**
     * Static helper that supplies the writable database; it is set once alongside instance, so the
     * database name from the first initializeInstance call wins.
     */
    private static DatabaseHelper mDatabaseHelper;
    /**
     * Handle shared by all callers while mOpenCounter is above zero; it is replaced the next time
     * the counter rises from 0 to 1.
     */
    private SQLiteDatabase mDatabase;

    /**
     * Creates the manager and its helper on the first call only; later calls change nothing, even
     * with a different database name. The method is synchronized on the class, so two threads
     * cannot both see instance as null and build two managers.
     */
    public static synchronized void initializeInstance(Application app,
            String db) {
        if (instance == null) {
            instance = new DatabaseManager();
            mDatabaseHelper = new DatabaseHelper(app, db);
        }
    }

    /**
     * Returns the singleton, or throws IllegalStateException until initializeInstance has run; the
     * data methods below go through this, so calling any of them before initialization fails the
     * same way.
     */
    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(
                    DatabaseManager.class.getSimpleName() +
                            " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    /**
     * Borrows the shared connection: only the caller that moves the counter from 0 to 1 asks the
     * helper for a writable database, and later callers get the same handle. For example, select
     * opens (count 1) and then its call to getRowCount opens again (count 2) on the same handle.
     */
    private SQLiteDatabase openDatabase() {
        // Locking on the manager keeps the counter check and the handle assignment together, so a
        // concurrent closeDatabase cannot close the handle between them.
        synchronized (this) {
            if (mOpenCounter.incrementAndGet() == 1) {
                // Opening new database
                mDatabase = mDatabaseHelper.getWritableDatabase();
            }
            return mDatabase;
        }
    }

    /**
     * Releases one borrow and closes the handle only when the last borrower releases it.
     * Continuing the example, getRowCount's release takes the count from 2 to 1 and leaves the
     * handle open for select's cursor, and select's own release from 1 to 0 closes it.
     */
    private void closeDatabase() {
        synchronized (this) {
            // A release with no open borrow returns early, so the counter never goes below zero.
            if (mOpenCounter.get() == 0) {
                return;
            }

            if (mOpenCounter.decrementAndGet() == 0) {
                // Closing database
                if (mDatabase != null && mDatabase.isOpen()) {
                    mDatabase.close();
                }
            }
        }
    }

    /**
     * Deletes the recent-contact entry for bean's id under the given account and conversation
     * type. The type is written into the SQL text while the two ids are bound as parameters.
     * Failures are printed and not rethrown, despite the throws clause.
     */
    public void removeNear(Bean bean, String selfId, int type)
            throws Exception {
        SQLiteDatabase db = getInstance().openDatabase();
        try {
            String sql = "delete from rtx_near  where selfId=?"
                    + "  and nearId=? and type=" + type;
            db.execSQL(sql, new Object[] { selfId, bean.getId() });
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            getInstance().closeDatabase();
        }
    }

    /**
     * Same deletion as the Bean overload, but it takes the contact id directly.
     */
    public void removeNear(String id, String selfId, int type)
            throws Exception {
        SQLiteDatabase db = getInstance().openDatabase();
        try {
            String sql = "delete from rtx_near  where selfId=?"
                    + "  and nearId=? and type=" + type;
            db.execSQL(sql, new Object[] { selfId, id });
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            getInstance().closeDatabase();
        }
    }

    /**
     * Clears rtx_near for every account, since the statement has no where clause; errors are
     * printed only.
     */
    public void removeNearAll() throws Exception {
        SQLiteDatabase database = getInstance().openDatabase();
        try {
            String sql = "delete from rtx_near ";
            database.execSQL(sql);
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            getInstance().closeDatabase();
        }
    }

    /**
     * Builds the recent-contact Bean that a message belongs to. User messages key the entry on the
     * sender and group messages on the receiving group, with temp set from the message type. The
     * bean's unread counter is advanced through receiveMsgNoPP, and the bean takes the message's
     * time and text as its last message. For example, a type 2 message sent to group G yields a
     * non-temporary Group with id G and type 2.
     */
    public Bean getBean(MessageInfo info) {
        Bean bean = null;
        int msgType = info.getMsgType();
        // 1 and 4 come from a user, 2 is a group, 3 a temporary group
        if (msgType == 1) {
            bean = new UserInfo();
            bean.setId(info.getSendId());
            bean.setName(info.getSendName());
        } else if (msgType == 2) {
            bean = new Group();
            ((Group) bean).setTemp(false);
            bean.setId(info.getReceiveID());
            bean.setName(info.getReceiveName());
        } else if (msgType == 3) {
            bean = new Group();
            ((Group) bean).setTemp(true);
            bean.setId(info.getReceiveID());
            bean.setName(info.getReceiveName());
        } else if (msgType == 4) {
            bean = new UserInfo();
            bean.setId(info.getSendId());
            bean.setName(info.getSendName());
        }
        bean.setType(msgType);
        bean.receiveMsgNoPP();
        bean.setTime(info.getTime());
        bean.setLast_msg(info.getMsg());
        return bean;
    }

    /**
     * Records a message in the recent-contact list. It looks up the entry for the account, contact
     * id and type, inserts a new row with msgNo 0 if there is none, and otherwise overwrites the
     * row's last message, time and msgNo with unreadnum. The new-row path does not use unreadnum.
     * Errors are printed and swallowed, and the cursor and connection are released in finally.
     */
    public void insertNear2(MessageInfo info, int unreadnum) throws Exception {

        SQLiteDatabase db = getInstance().openDatabase();
        Cursor cursor = null;

        try {
            final Bean bean = getBean(info);
            String nid = bean.getId();
            String nName = bean.getName();
            // When the account itself sent the message, the entry is keyed on the receiver; for
            // user types getBean would otherwise have used the sender, which is the account's own
            // id.
            if (info.isSelfInfo()) {
                nid = info.getReceiveID();
                nName = info.getReceiveName();
            }
            int type = bean.getType();
            String time = bean.getTime();
            String last_msg = bean.getLast_msg();

            // Existence check only: the selected msgNo is never read, only whether a row came
            // back.
            String sql = "select msgNo from rtx_near where selfId=?"
                    + "  and nearId=? and type=" + type;
            cursor = db.rawQuery(sql, new String[] {
                    String.valueOf(info.getSelfUin()), String.valueOf(nid) });
            // Example: the first message from contact 42 finds no row and inserts (self, 42, name,
            // 1, time, text, 0, subtype); the next one updates that row with its text, time and
            // the given unreadnum.
            if (!cursor.moveToFirst()) {
                sql = " insert into "
                        + "rtx_near(selfId,nearId,nearName,type,time,msg,msgNo,msgSubType) values (?, ?, ?,?,?,?,?,?)";
                db.execSQL(sql, new Object[] { info.getSelfUin(), nid, nName,
                        type, time, last_msg, 0, info.getSubType() });
            } else {
                // msgNo is bound as the text form of unreadnum, while the keys match the select
                // above.
                db.execSQL(" update rtx_near set msg= ?,msgNo = ?,time =? where selfId = ?  and nearId = ?  and type = ? ",
                        new Object[] { last_msg, unreadnum + "", time,
                                info.getSelfUin(), nid, type });
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            getInstance().closeDatabase();
        }

    }

    /**
     * Lists the account's recent contacts from the last 15 days, ordered by msgNo ascending and
     * then by newest time. Each row becomes a UserInfo for types 1 and 4 or a Group for types 2
     * and 3. If an error occurs, the list keeps whatever rows were read before it.
     */
    public ArrayList<Bean> getNear(String selfId) throws Exception {
        Cursor cursor = null;
        ArrayList<Bean> list = new ArrayList<Bean>();
        // julianday gives days as a fraction, so a row stamped 14.9 days before local now passes
        // and one 15 days old does not; this filter only works for time values in a form SQLite's
        // date functions can parse.
        String sql = "select nearId,nearName,type,time,msg,msgNo,msgSubType,headId,mobile,email,tel,sign,dept,sex from rtx_near where selfId =?"
                + " and (julianday(datetime('now','localtime'))-julianday(time))<15 order by msgNo,time desc ";
        try {
            SQLiteDatabase db = getInstance().openDatabase();
            cursor = db.rawQuery(sql, new String[] { String.valueOf(selfId) });
            while (cursor.moveToNext()) {
                Bean bean = null;

                // Column 2 is type. Only type 1 copies the profile columns 7 to 13 (headId through
                // sex) into the UserInfo, and type 4 gets just the common fields set below.
                if (cursor.getInt(2) == 1
                        || cursor.getInt(2) == 4) {
                    bean = new UserInfo();
                    if (cursor.getInt(2) == 1) {
                        ((UserInfo) bean).setHeadID(cursor.getInt(7));
                        ((UserInfo) bean).setMobile(cursor.getString(8));
                        ((UserInfo) bean).setEmail(cursor.getString(9));
                        ((UserInfo) bean).setTelphone(cursor.getString(10));
                        ((UserInfo) bean).setMood(cursor.getString(11));
                        ((UserInfo) bean).setDeptName(cursor.getString(12));
                        ((UserInfo) bean).setSex(cursor.getString(13));
                    }

                } else if (cursor.getInt(2) == 2
                        || cursor.getInt(2) == 3) {
                    // Groups are constructed with their id, and setId below sets it again from the
                    // same column.
                    bean = new Group(cursor.getString(0));
                }
                bean.setId(cursor.getString(0));
                bean.setName(cursor.getString(1));
                bean.setType(cursor.getInt(2));
                bean.setTime(cursor.getString(3));
                bean.setLast_msg(cursor.getString(4));

                // If reading msgNo fails, the unread count falls back to 0 rather than dropping
                // the row.
                try {

                    bean.setReceiveMsgNo(cursor.getInt(5));
                } catch (Exception e) {

                    bean.setReceiveMsgNo(0);
                }

                // msgSubType is narrowed to a byte, which keeps only the low 8 bits of the stored
                // integer.
                bean.setMsgSubType((byte) cursor.getInt(6));
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            getInstance().closeDatabase();
        }
        return list;
    }

    /**
     * Sets the unread counter of one recent-contact entry inside a transaction. endTransaction in
     * finally commits only if setTransactionSuccessful was reached and otherwise rolls back. msgNo
     * is written into the SQL text, and the keys are bound.
     */
    public void updateNearCount(String selfId, String nearId, int msgNo,
            int type) {
        SQLiteDatabase db = null;
        try {
            db = getInstance().openDatabase();
            db.beginTransaction();
            String sql = " update rtx_near set msgNo = " + msgNo
                    + " where selfId = ?  and nearId = ?  and type = ? ";

            db.execSQL(sql, new Object[] { selfId, nearId, type });

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // db stays null when openDatabase threw; in that case no transaction was begun, so
            // none is ended.
            if (db != null) {
                db.endTransaction();
            }
            getInstance().closeDatabase();
        }
    }

    /**
     * Counts the stored history messages of one conversation.
     */
    public int getRowCount(String selfUin, String uin, int type) {
        Cursor cursor = null;
        int row = 0;
        // Counts by fetching every matching row and taking the cursor's count, so the cost grows
        // with the conversation's length. The type is embedded as a quoted literal exactly as in
        // the paged history queries, so the count covers the same rows they page through.
        String sql = "select * from rtx_history where selfUin = ?"
                + " and uin = ? and msgType = '" + type + "'";

        try {
            SQLiteDatabase db = getInstance().openDatabase();
            cursor = db.rawQuery(sql, new String[] { String.valueOf(selfUin),
                    String.valueOf(uin) });
            row = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            getInstance().closeDatabase();
        }

        return row;
    }

    /**
     * Copies a contact's profile fields (head id, phones, email, mood, department, sex) onto its
     * recent-contact row, matched by account, contact id and the UserInfo's own type. These are
     * the columns getNear reads back for type 1. The update runs in a transaction like
     * updateNearCount.
     */
    public void updateNearUserInfo(String selfUin, UserInfo u) {
        SQLiteDatabase db = null;
        try {
            db = getInstance().openDatabase();
            db.beginTransaction();
            int type = u.getType();
            String sql = " update rtx_near set headId=?,mobile=?,email=?,tel=?,sign=?,dept=?,sex=?  where selfId = ?  and nearId = ?  and type = ? ";

            db.execSQL(
                    sql,
                    new Object[] { u.getHeadID(), u.getMobile(), u.getEmail(),
                            u.getTelphone(), u.getMood(), u.getDeptName(),
                            u.getSex(), selfUin, u.getId(), type });

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            getInstance().closeDatabase();
        }
    }

    /**
     * Loads one page of a conversation's history, newest first, and fills in the page's result
     * list and total count. pageNo is zero-based: with pageSize 20 and pageNo 2 the offset is 40,
     * so rows 41 to 60 come back. If the query throws, the page is returned without a new result
     * or count.
     */
    public Page<MessageInfo> select(Page<MessageInfo> page, String selfUin,
            String uin, int type) {
        Cursor cursor = null;
        int pageSize = page.getPageSize();
        int pageNo = page.getPageNo();
        List<MessageInfo> list = new ArrayList<MessageInfo>();

        try {
            SQLiteDatabase db = getInstance().openDatabase();
            // The column order fixes the indexes used below: 0 _ID, 3 msgType, 4 senderUin, 5
            // senderName, 6 receiverUin, 7 receiverName, 8 time, 9 msgBodyType, 10 msgBody, 11
            // issend, 12 isread, 13 sysType, 14 sysUid, 15 sysGid, 16 msgSubType, 17 randomNum.
            // Adding or moving a column shifts every index after it.
            String sql = "select _ID,  "
                    + "selfUin,  "
                    + "uin,  "
                    + "msgType,  "
                    + "senderUin,  "
                    + "senderName,  "
                    + "receiverUin,  "
                    + "receiverName,  "
                    + "time,  "
                    + "msgBodyType,  "
                    + "msgBody,  "
                    + "issend,  "
                    + "isread,  "
                    + "sysType,  "
                    + "sysUid,  "
                    + "sysGid,  "
                    + "msgSubType,  " + "randomNum  "
                    + "from rtx_history  " + "where selfUin=?"
                    + " and uin=? and msgType='" + type + "' "
                    + "order by  time desc  Limit " + String.valueOf(pageSize)
                    + " " + "Offset " + String.valueOf(pageNo * pageSize);
            cursor = db.rawQuery(sql, new String[] { String.valueOf(selfUin),
                    String.valueOf(uin) });
            while (cursor.moveToNext()) {
                // The constructor gets the sender id and name, the receiver id and name, the body,
                // the time, the account id, the sent flag and the subtype, from columns 4, 5, 6,
                // 7, 10, 8, 11 and 16.
                MessageInfo info = new MessageInfo(cursor.getString(4),
                        cursor.getString(5), cursor.getString(6),
                        cursor.getString(7), cursor.getString(10),
                        cursor.getString(8), selfUin, Boolean.parseBoolean(cursor.getString(11)),(byte)cursor.getInt(16));
                info.setMsgId(cursor.getInt(0));
                info.setMsgType(cursor.getInt(3));
                // A message counts as the account's own when the stored senderUin equals selfUin.
                info.setSelfInfo(selfUin.equals(cursor.getString(4)) ? true
                        : false);
                info.setUin(uin);
                info.setMsgBodyType(cursor.getString(9));
                info.setSysType(cursor.getInt(13));
                info.setSysUid(cursor.getString(14));
                info.setSysGid(cursor.getString(15));
                // isread is stored as an integer flag, and only the value 1 reads as read.
                info.setIsread((cursor.getInt(12) == 1 ? true : false));
                info.setRandomNum(cursor.getInt(17));
                // Every message returned by this method is marked through setIssend(true),
                // whatever column 11 held.
                info.setIssend(true);
                list.add(info);
            }
            // getRowCount borrows the connection again while this cursor is still open; the open
            // counter keeps the handle alive until this method's own closeDatabase.
            page.setTotalCount(getRowCount(selfUin,uin,type));
            page.setResult(list);
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            getInstance().closeDatabase();
        }

        return page;
    }

    /**
     * Runs the same query and mapping as the paged select: one zero-based page of the
     * conversation, newest first, with its total count from getRowCount.
     */
    public Page<MessageInfo> selecthis(Page<MessageInfo> page, String selfUin,
            String uin, int type) {
        Cursor cursor = null;
        int pageSize = page.getPageSize();
        int pageNo = page.getPageNo();
        List<MessageInfo> list = new ArrayList<MessageInfo>();

        try {
            SQLiteDatabase db = getInstance().openDatabase();
            // Same column order and paging as select above, so the same index map applies and the
            // offset is pageNo times pageSize.
            String sql = "select _ID,  "
                    + "selfUin,  "
                    + "uin,  "
                    + "msgType,  "
                    + "senderUin,  "
                    + "senderName,  "
                    + "receiverUin,  "
                    + "receiverName,  "
                    + "time,  "
                    + "msgBodyType,  "
                    + "msgBody,  "
                    + "issend,  "
                    + "isread,  "
                    + "sysType,  "
                    + "sysUid,  "
                    + "sysGid,  "
                    + "msgSubType,  " + "randomNum  "
                    + "from rtx_history  " + "where selfUin=?"
                    + " and uin=? and msgType='" + type + "' "
                    + "order by  time desc  Limit " + String.valueOf(pageSize)
                    + " " + "Offset " + String.valueOf(pageNo * pageSize);
            cursor = db.rawQuery(sql, new String[] { String.valueOf(selfUin),
                    String.valueOf(uin) });
            while (cursor.moveToNext()) {
                MessageInfo info = new MessageInfo(cursor.getString(4),
                        cursor.getString(5), cursor.getString(6),
                        cursor.getString(7), cursor.getString(10),
                        cursor.getString(8), selfUin, Boolean.parseBoolean(cursor.getString(11)),(byte)cursor.getInt(16));
                info.setMsgId(cursor.getInt(0));
                info.setMsgType(cursor.getInt(3));
                info.setSelfInfo(selfUin.equals(cursor.getString(4)) ? true
                        : false);
                info.setUin(uin);
                info.setMsgBodyType(cursor.getString(9));
                info.setSysType(cursor.getInt(13));
                info.setSysUid(cursor.getString(14));
                info.setSysGid(cursor.getString(15));
                info.setIsread((cursor.getInt(12) == 1 ? true : false));
                info.setRandomNum(cursor.getInt(17));
                info.setIssend(true);
                list.add(info);
            }
            page.setTotalCount(getRowCount(selfUin,uin,type));
            page.setResult(list);
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            getInstance().closeDatabase();
        }

        return page;
    }

    /**
     * Searches one conversation for messages whose body or sender name contains con, newest first,
     * with no limit. con is wrapped in % on both sides, so "abc" becomes "%abc%". Any % or _
     * inside con also act as LIKE wildcards, and SQLite's LIKE ignores case only for ASCII
     * letters.
     */
    public List<MessageInfo> select(String selfUin, String uin, String con,
            int type) {
        Cursor cursor = null;

        List<MessageInfo> list = new ArrayList<MessageInfo>();

        try {
            SQLiteDatabase db = getInstance().openDatabase();
            String sql = "select _ID,  "
                    + "selfUin,  "
                    + "uin,  "
                    + "msgType,  "
                    + "senderUin,  "
                    + "senderName,  "
                    + "receiverUin,  "
                    + "receiverName,  "
                    + "time,  "
                    + "msgBodyType,  "
                    + "msgBody,  "
                    + "issend,  "
                    + "isread,  "
                    + "sysType,  "
                    + "sysUid,  "
                    + "sysGid,  "
                    + "msgSubType,  " + "randomNum  "
                    + "from rtx_history  " + "where selfUin=?"
                    + " and uin=? and msgType='" + type + "' "
                    + "and (msgBody like  ? "
                    + "or senderName like ? ) "
                    + "order by  time desc ";
            // The same pattern is bound twice, once for msgBody and once for senderName, after the
            // account and conversation ids.
            cursor = db.rawQuery(sql, new String[] { String.valueOf(selfUin),
                    String.valueOf(uin), "%" + con + "%", "%" + con + "%" });
            while (cursor.moveToNext()) {
                MessageInfo info = new MessageInfo(cursor.getString(4),
                        cursor.getString(5), cursor.getString(6),
                        cursor.getString(7), cursor.getString(10),
                        cursor.getString(8), selfUin, Boolean.parseBoolean(cursor.getString(11)),(byte)cursor.getInt(16));
                info.setMsgId(cursor.getInt(0));
                info.setMsgType(cursor.getInt(3));
                info.setSelfInfo(selfUin.equals(cursor.getString(4)) ? true
                        : false);
                info.setUin(uin);
                info.setMsgBodyType(cursor.getString(9));
                info.setSysType(cursor.getInt(13));
                info.setSysUid(cursor.getString(14));
                info.setSysGid(cursor.getString(15));
                info.setIsread((cursor.getInt(12) == 1 ? true : false));
                info.setRandomNum(cursor.getInt(17));
                // As in the paged query, each match is marked sent regardless of the stored flag.
                info.setIssend(true);
                list.add(info);
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            getInstance().closeDatabase();
        }

        return list;
    }

    /**
     * Runs the same keyword search as the select overload that takes con, with the same wildcard
     * handling, column indexes and unlimited result.
     */
    public List<MessageInfo> selecthis(String selfUin, String uin, String con,
            int type) {
        Cursor cursor = null;

        List<MessageInfo> list = new ArrayList<MessageInfo>();

        try {
            SQLiteDatabase db = getInstance().openDatabase();
            String sql = "select _ID,  "
                    + "selfUin,  "
                    + "uin,  "
                    + "msgType,  "
                    + "senderUin,  "
                    + "senderName,  "
                    + "receiverUin,  "
                    + "receiverName,  "
                    + "time,  "
                    + "msgBodyType,  "
                    + "msgBody,  "
                    + "issend,  "
                    + "isread,  "
                    + "sysType,  "
                    + "sysUid,  "
                    + "sysGid,  "
                    + "msgSubType,  " + "randomNum  "
                    + "from rtx_history  " + "where selfUin=?"
                    + " and uin=? and msgType='" + type + "' "
                    + "and (msgBody like  ? "
                    + "or senderName like ? ) "
                    + "order by  time desc ";
            cursor = db.rawQuery(sql, new String[] { String.valueOf(selfUin),
                    String.valueOf(uin), "%" + con + "%", "%" + con + "%" });
            while (cursor.moveToNext()) {
                MessageInfo info = new MessageInfo(cursor.getString(4),
                        cursor.getString(5), cursor.getString(6),
                        cursor.getString(7), cursor.getString(10),
                        cursor.getString(8), selfUin, Boolean.parseBoolean(cursor.getString(11)),(byte)cursor.getInt(16));
                info.setMsgId(cursor.getInt(0));
                info.setMsgType(cursor.getInt(3));
                info.setSelfInfo(selfUin.equals(cursor.getString(4)) ? true
                        : false);
                info.setUin(uin);
                info.setMsgBodyType(cursor.getString(9));
                info.setSysType(cursor.getInt(13));
                info.setSysUid(cursor.getString(14));
                info.setSysGid(cursor.getString(15));
                info.setIsread((cursor.getInt(12) == 1 ? true : false));
                info.setRandomNum(cursor.getInt(17));
                info.setIssend(true);
                list.add(info);
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            getInstance().closeDatabase();
        }

        return list;
    }

    /**
     * Returns up to count messages of a conversation after skipping the newest jumpNum, then
     * reorders them with MessageInfo's natural ordering. For example, jumpNum 30 and count 10
     * fetch the 31st to 40th newest messages. Here the sent flag is read as column 11 equal to 1
     * and is not overridden.
     */
    public List<MessageInfo> select(String selfUin, String uin, int jumpNum,
            int count, int type) {
        Cursor cursor = null;
        List<MessageInfo> list = new ArrayList<MessageInfo>();
        MessageInfo info;
        String msg;
        try {
            SQLiteDatabase db = getInstance().openDatabase();
            String sql = "select _ID, " + "selfUin, " + "uin, " + "msgType, "
                    + "senderUin, " + "senderName, " + "receiverUin, "
                    + "receiverName, " + "time, " + "msgBodyType, "
                    + "msgBody,  " + "issend,  " + "isread,  " + "sysType, "
                    + "sysUid, " + "sysGid, " + "msgSubType,  " + "randomNum  "
                    + "from rtx_history  " + "where selfUin=?"
                    + " and uin=? and msgType='" + type + "' "
                    + "order by time desc  " + "limit " + count + " "
                    + "offset " + jumpNum;
            cursor = db.rawQuery(sql, new String[] { String.valueOf(selfUin),
                    String.valueOf(uin) });
            while (cursor.moveToNext()) {
                msg = cursor.getString(10);

                info = new MessageInfo(cursor.getString(4),
                        cursor.getString(5), cursor.getString(6),
                        cursor.getString(7), msg, cursor.getString(8),
                        selfUin, cursor.getInt(11) == 1,(byte)cursor.getInt(16));
                info.setMsgId(cursor.getInt(0));
                info.setMsgType(cursor.getInt(3));
                info.setSelfInfo(selfUin.equals(cursor.getString(4)) ? true
                        : false);
                info.setUin(uin);
                info.setMsgBodyType(cursor.getString(9));
                info.setSysType(cursor.getInt(13));
                info.setSysUid(cursor.getString(14));
                info.setSysGid(cursor.getString(15));
                info.setIsread((cursor.getInt(12) == 1 ? true : false));
                
                info.setRandomNum(cursor.getInt(17));
                list.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            getInstance().closeDatabase();
        }
        // The query chooses which rows by time; the final order comes from MessageInfo's
        // compareTo, not from the query.
        if (list.size() > 0) {
            Collections.sort(list);
        }
        return list;
    }

    /**
     * Fetches up to count messages of a conversation whose _ID is below maxMsgId, newest by time
     * first, so a caller can page backwards from the oldest message it already holds. With
     * maxMsgId 500 and count 20, ids 499 and down are candidates and at most 20 come back. The
     * list keeps the query's order and is not sorted afterwards.
     */
    public List<MessageInfo> getHistoryMessage(String selfUin, String uin,
            int maxMsgId, int count, int type) {
        Cursor cursor = null;
        List<MessageInfo> list = new ArrayList<MessageInfo>();
        MessageInfo info;
        String msg;
        try {
            SQLiteDatabase db = getInstance().openDatabase();
            String sql = "select _ID, "
                    + "selfUin, "
                    + "uin, "
                    + "msgType, "
                    + "senderUin, "
                    + "senderName, "
                    + "receiverUin, "
                    + "receiverName, "
                    + "time, "
                    + "msgBodyType, "
                    + "msgBody,  "
                    + "issend,  "
                    + "isread,  "
                    + "sysType, "
                    + "sysUid, "
                    + "sysGid, "
                    + "msgSubType,  "
                    + "randomNum  "
                    + "from rtx_history  "
                    + "where selfUin=?"
                    + " and uin=?"
                    + " and msgType='"
                    + type
                    + "' "
                    + "and _ID < "
                    + maxMsgId
                    + " "
                    + "order by time desc  " + "limit " + count;
            cursor = db.rawQuery(sql, new String[] { String.valueOf(selfUin),
                    String.valueOf(uin) });
            while (cursor.moveToNext()) {
                msg = cursor.getString(10);
                info = new MessageInfo(cursor.getString(4),
                        cursor.getString(5), cursor.getString(6),
                        cursor.getString(7), msg, cursor.getString(8),
                        selfUin, cursor.getInt(11) == 1,(byte)cursor.getInt(16));

                info.setMsgId(cursor.getInt(0));
                info.setMsgType(cursor.getInt(3));
                info.setSelfInfo(selfUin.equals(cursor.getString(4)) ? true
                        : false);
                info.setUin(uin);
                info.setMsgBodyType(cursor.getString(9));
                info.setSysType(cursor.getInt(13));
                info.setSysUid(cursor.getString(14));
                info.setSysGid(cursor.getString(15));
                info.setIsread((cursor.getInt(12) == 1 ? true : false));
                info.setRandomNum(cursor.getInt(17));
                list.add(info);
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            getInstance().closeDatabase();
        }

        return list;
    }

    /**
     * Lists every message of the given type that uin sent to the account. It filters on senderUin
     * rather than on the conversation key uin and applies no limit. Unlike the other history
     * queries, the type is compared unquoted. The result is put in MessageInfo's natural order and
     * then reversed.
     */
    public List<MessageInfo> select(String selfUin, String uin, int type) {
        Cursor cursor = null;
        List<MessageInfo> list = new ArrayList<MessageInfo>();
        MessageInfo info;
        String msg;
        try {
            SQLiteDatabase db = getInstance().openDatabase();
            String sql = "select _ID, "
                    + "selfUin, "
                    + "uin, "
                    + "msgType, "
                    + "senderUin, "
                    + "senderName, "
                    + "receiverUin, "
                    + "receiverName, "
                    + "time, "
                    + "msgBodyType, "
                    + "msgBody,  "
                    + "issend,  "
                    + "isread,  "
                    + "sysType, "
                    + "sysUid, "
                    + "sysGid, "
                    + "msgSubType,  "
                    + "randomNum  "
                    + "from rtx_history  "
                    + "where selfUin=?"
                    + " and senderUin=?"
                    + " and msgType="
                    + type
                    + " "
                    + "order by time desc ";

            cursor = db.rawQuery(sql, new String[] { String.valueOf(selfUin),
                    String.valueOf(uin) });
            while (cursor.moveToNext()) {
                msg = cursor.getString(10);
                info = new MessageInfo(cursor.getString(4),
                        cursor.getString(5), cursor.getString(6),
                        cursor.getString(7), msg, cursor.getString(8),
                        selfUin, cursor.getInt(11) == 1,(byte)cursor.getInt(16));

                info.setMsgId(cursor.getInt(0));
                info.setMsgType(cursor.getInt(3));
                info.setSelfInfo(selfUin.equals(cursor.getString(4)) ? true
                        : false);
                // The uin argument is recorded as the conversation on each message, even though
                // the rows were chosen by sender.
                info.setUin(uin);
                info.setMsgBodyType(cursor.getString(9));
                info.setSysType(cursor.getInt(13));
                info.setSysUid(cursor.getString(14));
                info.setSysGid(cursor.getString(15));
                info.setIsread((cursor.getInt(12) == 1 ? true : false));
                info.setRandomNum(cursor.getInt(17));
                list.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            getInstance().closeDatabase();
        }
        // Sorting and then reversing yields the opposite of MessageInfo's natural order.
        if (list.size() > 0) {
            Collections.sort(list);
            Collections.reverse(list);
        }
        return list;
    }

    /**
     * Sets issend to 0 on the history rows that match the message's account, conversation, type,
     * sender, receiver and time. It runs inside a transaction that rolls back if the statement
     * throws. Any rows sharing all six values are updated together.
     */
    public void updateHistory(MessageInfo msgInfo) {
        SQLiteDatabase db = null;
        try {
            db = getInstance().openDatabase();
            db.beginTransaction();
            String sql = " update rtx_history set issend = 0  "
                    + "where selfUin = ?  and uin = ?  and msgType = ? "
                    + " and senderUin = ? "
                    + " and receiverUin = ? "
                    + " and time = ? ";

            db.execSQL(
                    sql,
                    new Object[] { msgInfo.getSelfUin(), msgInfo.getUin(),
                            msgInfo.getMsgType(), msgInfo.getSendId(),
                            msgInfo.getReceiveID(), msgInfo.getTime() });

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            getInstance().closeDatabase();
        }
    }

    /**
     * Renames a recent-contact entry for one account and type inside a transaction; only nearName
     * changes.
     */
    public void updateNear(String nearId, String nearName, String selfId,
            int type) {
        SQLiteDatabase db = null;
        try {
            db = getInstance().openDatabase();
            db.beginTransaction();
            String sql = " update rtx_near set nearName = ? "
                    + " where nearId = ? and " + "selfId = ? " + "and type = ? ";

            db.execSQL(sql, new Object[] { nearName, nearId, selfId, type });

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            getInstance().closeDatabase();
        }
    }

    /**
     * Rewrites the body of a stored message. Besides the account, conversation, type, sender,
     * receiver and time, it also matches msgSubType and randomNum. Two messages with the same time
     * but different random numbers are therefore updated separately.
     */
    public void updateHistoryContent(MessageInfo msgInfo) {
        SQLiteDatabase db = null;
        try {
            db = getInstance().openDatabase();
            db.beginTransaction();
            String sql = " update rtx_history set msgBody = ? "
                    + " where selfUin = ? " + " and uin = ? "
                    + " and msgType = ? " + " and senderUin = ? "
                    + " and receiverUin = ? " + " and time = ? "
                    + " and msgSubType = ? " + " and randomNum = ? ";

            db.execSQL(
                    sql,
                    new Object[] { msgInfo.getMsg(), msgInfo.getSelfUin(),
                            msgInfo.getUin(), msgInfo.getMsgType(),
                            msgInfo.getSendId(), msgInfo.getReceiveID(),
                            msgInfo.getTime(), msgInfo.getSubType(),
                            msgInfo.getRandomNum() });

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            getInstance().closeDatabase();
        }
    }

    /**
     * Marks a stored system message as read by setting isread to 1. It matches on the message's
     * identifying fields and its sysUid, inside a transaction.
     */
    public void updateSysmsg(MessageInfo msgInfo) {
        SQLiteDatabase db = null;
        try {
            db = getInstance().openDatabase();
            db.beginTransaction();
            String sql = " update rtx_history set isread = 1  "
                    + "where selfUin = ?  and uin = ?  and msgType = ? "
                    + " and senderUin = ? "
                    + " and receiverUin = ? "
                    + " and time = ? "
                    + " and sysUid = ? ";

            db.execSQL(
                    sql,
                    new Object[] { msgInfo.getSelfUin(), msgInfo.getSysUid(),
                            msgInfo.getMsgType(), msgInfo.getSendId(),
                            msgInfo.getReceiveID(), msgInfo.getTime(),
                            msgInfo.getSysUid() });

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            getInstance().closeDatabase();
        }
    }

    /**
     * Appends one message to rtx_history. It returns 1 after the insert and -1 when SQLite raises
     * SQLException. Other exceptions propagate to the caller, and finally releases the connection
     * in every case. The returned value is a status, not the new row id.
     */
    public long insertHistory(MessageInfo info) throws Exception {
        SQLiteDatabase db = getInstance().openDatabase();
        try {

            String selfUin = info.getSelfUin();
            String uin = info.getUin();
            int msgType = info.getMsgType();
            String senderUin = info.getSendId();
            String senderName = info.getSendName();
            String receiverUin = info.getReceiveID();
            String receiverName = info.getReceiveName();
            String time = info.getTime();
            String msgBodyType = info.getMsgBodyType();
            String msgBody = info.getMsg();
            // The placeholders are twelve in the first group and five in the second, 17 in total,
            // matching the 17 listed columns and the 17 bound values in the same order; a column
            // added to one must be added to all three.
            String sql = " insert into "
                    + "rtx_history(selfUin, "
                    + "uin, "
                    + "msgType, "
                    + "senderUin, "
                    + " senderName, "
                    + "receiverUin, "
                    + "receiverName, "
                    + " time, "
                    + "msgBodyType, "
                    + "msgBody,  "
                    + "issend,  "
                    + "isread, "
                    + "sysType, "
                    + "sysUid, "
                    + "sysGid, "
                    + "msgSubType,  " + " randomNum " + " )"
                    + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?," + "?,?,?,?,?)";
            
            db.execSQL(sql, new Object[] { selfUin, uin, msgType, senderUin,
                    senderName, receiverUin, receiverName, time, msgBodyType,
                    msgBody, info.isIssend(), info.isIsread(),info.getSysType(),info.getSysUid(),info.getSysGid(),
                    info.getSubType(),info.getRandomNum() });

        } catch (SQLException e) {

            e.printStackTrace();
            return -1;
        } finally {
            getInstance().closeDatabase();
        }
        return 1;
    }

    /**
     * Deletes a whole conversation's history for one account. The type goes into the SQL text and
     * the ids are bound. Errors are printed, not rethrown.
     */
    public void deleteHistory(String selfUin, String uin, int type)
            throws Exception {

        try {

            SQLiteDatabase db = getInstance().openDatabase();
            String sql = "delete from rtx_history where selfUin=?"
                    + " and uin=? and msgType=" + type;

            db.execSQL(sql, new Object[] { selfUin, uin });

        } catch (Exception ex) {

            ex.printStackTrace();
        } finally {
            getInstance().closeDatabase();
        }
    }

    /**
     * Deletes the history rows that match the message's time, receiver and type, without the
     * account or sender in the condition, inside a transaction.
     */
    public void deleteHistory(MessageInfo msgInfo) {
        SQLiteDatabase db = null;
        try {

            db = getInstance().openDatabase();
            db.beginTransaction();
            String sql = "delete from rtx_history where " + "time=?"
                    + " and receiverUin=? " + "and msgType="
                    + msgInfo.getMsgType();
            db.execSQL(sql, new Object[] { msgInfo.getTime(),
                    msgInfo.getReceiveID() });
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            getInstance().closeDatabase();

        }
    }

    /**
     * Removes all type 2 history addressed to the group for every account, since selfUin is not
     * part of the condition. Type 3 messages to a group with the same id are kept.
     */
    public void delGroupHistory(String groupId) {

        try {

            SQLiteDatabase db = getInstance().openDatabase();
            String sql = "delete from rtx_history where receiverUin=?"
                    + " and msgType=2";

            db.execSQL(sql, new Object[] { groupId });

        } catch (Exception ex) {

            ex.printStackTrace();
        } finally {
            getInstance().closeDatabase();
        }
    }

    /**
     * Loads up to count shared posts from one sharer for the account, newest first, and attaches
     * every stored comment to each post. qeyAllComments borrows the connection again for each row
     * while this cursor is open, which the open counter allows.
     */
    public List<ShareMessage> qryAllFdMsg(String selfId, String mUid, int count) {
        Cursor cursor = null;
        List<ShareMessage> list = new ArrayList<ShareMessage>();

        try {
            SQLiteDatabase db = getInstance().openDatabase();
            String sql = "select uid, uname, mid, type, content, discription, imgpath, url, time  "
                    + "from fd_msg  "
                    + "where selfUid=?"
                    + " and uid=?"
                    + "  "
                    + "order by time desc  " + "limit " + count;

            cursor = db.rawQuery(sql, new String[] { String.valueOf(selfId),
                    String.valueOf(mUid) });
            while (cursor.moveToNext()) {
                ShareMessage sm = new ShareMessage();
                sm.setUid(cursor.getString(0));
                sm.setUname(cursor.getString(1));
                sm.setMid(cursor.getString(2));
                sm.setType(cursor.getString(3));
                sm.setContent(cursor.getString(4));
                sm.setDiscription(cursor.getString(5));
                sm.setImgpath(cursor.getString(6));
                sm.setUrl(cursor.getString(7));
                sm.setTime(cursor.getLong(8));

                list.add(sm);
                // Passing -1 asks qeyAllComments for all comments with no limit.
                sm.setComments(qeyAllComments(selfId, sm.getUid(),
                        sm.getMid(), -1));
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            getInstance().closeDatabase();
        }

        return list;
    }

    /**
     * Works like the per-sharer overload but across all sharers of the account: the newest count
     * posts, each with all its comments.
     */
    public List<ShareMessage> qryAllFdMsg(String selfId, int count) {
        Cursor cursor = null;
        List<ShareMessage> list = new ArrayList<ShareMessage>();

        try {
            SQLiteDatabase db = getInstance().openDatabase();
            String sql = "select uid, uname, mid, type, content, discription, imgpath, url, time "
                    + "from fd_msg  "
                    + "where selfUid=?"
                    + " "
                    + "order by time desc  " + "limit " + count;

            cursor = db.rawQuery(sql, new String[] { String.valueOf(selfId) });
            while (cursor.moveToNext()) {
                ShareMessage sm = new ShareMessage();
                sm.setUid(cursor.getString(0));
                sm.setUname(cursor.getString(1));
                sm.setMid(cursor.getString(2));
                sm.setType(cursor.getString(3));
                sm.setContent(cursor.getString(4));
                sm.setDiscription(cursor.getString(5));
                sm.setImgpath(cursor.getString(6));
                sm.setUrl(cursor.getString(7));
                sm.setTime(cursor.getLong(8));

                list.add(sm);
                sm.setComments(qeyAllComments(selfId, sm.getUid(),
                        sm.getMid(), -1));
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            getInstance().closeDatabase();
        }

        return list;
    }

    /**
     * Reads the comments on one post, newest first. A count of -1 adds no limit clause, and any
     * other value is appended as a limit. So 0 returns nothing, and other negative values also act
     * as no limit in SQLite.
     */
    public List<ShareComment> qeyAllComments(String selfId, String mUid,
            String mid, int count) {
        Cursor cursor = null;
        List<ShareComment> list = new ArrayList<ShareComment>();
        String sql;
        try {
            SQLiteDatabase db = getInstance().openDatabase();

            sql = "select cid, cUid, cUname, mid, content, time  "
                    + "from fd_comment  "
                    + "where selfUid=?"
                    + " and mUid=?"
                    + " and mid=?"
                    + "  "
                    + "order by time desc ";
            if (-1 != count) {
                sql += " limit " + count;
            }

            cursor = db.rawQuery(sql, new String[] { String.valueOf(selfId),
                    String.valueOf(mUid), String.valueOf(mid) });
            while (cursor.moveToNext()) {
                ShareComment sc = new ShareComment();
                // mUid is not among the selected columns, so the post owner comes from the
                // argument.
                sc.setMuid(mUid);
                sc.setCid(cursor.getString(0));
                sc.setUid(cursor.getString(1));
                sc.setUname(cursor.getString(2));
                sc.setMid(cursor.getString(3));
                sc.setContent(cursor.getString(4));
                sc.setTime(cursor.getLong(5));
                list.add(sc);
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            getInstance().closeDatabase();
        }

        return list;
    }

    /**
     * Inserts or overwrites a shared post under an _ID built by concatenating selfId, the post's
     * uid and its mid; with selfId "7", uid "12" and mid "3" the key is "7123". delShareMsg
     * rebuilds the same key to delete the row. Returns 1 on success and -1 on SQLException.
     */
    public long replaceShareMsg(String selfId, ShareMessage info) {

        SQLiteDatabase db = getInstance().openDatabase();
        try {
            String sql = " replace into fd_msg( "
                    + "_ID,  "
                    + "selfUid,  "
                    + "uid, "
                    + "uname, "
                    + "mid, "
                    + "time, "
                    + "discription, "
                    + "content,  "
                    + "imgpath,  "
                    + "url, "
                    + "type "
                    + " ) "
                    + "values (?,"
                    + "?, "
                    + "?, ?, ?, ?, ?, ?, ?, ?, ?" + ")";
            db.execSQL(
                    sql,
                    new Object[] { selfId + info.getUid() + info.getMid(),
                            selfId, info.getUid(), info.getUname(),
                            info.getMid(), info.getTime(),
                            info.getDiscription(), info.getContent(),
                            info.getImgpath(), info.getUrl(), info.getType() });

        } catch (SQLException e) {

            e.printStackTrace();
            return -1;
        } finally {
            getInstance().closeDatabase();
        }
        return 1;
    }

    /**
     * Inserts or overwrites a comment under an _ID concatenated from selfId, mid, the post owner,
     * cid and the commenter's uid, in that order. delShareComment(selfId, ShareComment) must build
     * the key in the same order to find the row. Returns 1 on success and -1 on SQLException.
     */
    public long replaceShareComment(String selfId, ShareComment info) {

        SQLiteDatabase db = getInstance().openDatabase();
        try {
            String sql = " replace into fd_comment( "
                    + "_ID,  "
                    + "selfUid,  "
                    + "mUid , "
                    + "cid,  "
                    + "cUid, "
                    + "cUname, "
                    + "mid, "
                    + "time, "
                    + "content "
                    + " ) " + "values (?, ?, ?, ?, ?, ?, ?, ?, ?" + ")";
            db.execSQL(
                    sql,
                    new Object[] {
                            selfId + info.getMid() + info.getMuid()
                                    + info.getCid() + info.getUid(), selfId,
                            info.getMuid(), info.getCid(), info.getUid(),
                            info.getUname(), info.getMid(), info.getTime(),
                            info.getContent() });
        } catch (SQLException e) {

            e.printStackTrace();
            return -1;
        } finally {
            getInstance().closeDatabase();
        }
        return 1;
    }

    /**
     * Removes every stored post for the account; their comments in fd_comment are left in place.
     */
    public void delUserShareMsg(String selfId) {

        try {

            SQLiteDatabase db = getInstance().openDatabase();
            String sql = "delete from fd_msg " + "where selfUid=?";
            db.execSQL(sql, new Object[] { selfId });

        } catch (Exception ex) {

            ex.printStackTrace();
        } finally {
            getInstance().closeDatabase();
        }
    }

    /**
     * Removes the account's stored posts from one sharer, leaving their comments.
     */
    public void delUserShareMsg(String selfId, String uid) {

        try {

            SQLiteDatabase db = getInstance().openDatabase();
            String sql = "delete from fd_msg " + "where selfUid=?"
                    + " and uid=?";
            db.execSQL(sql, new Object[] { selfId, uid });

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            getInstance().closeDatabase();
        }
    }

    /**
     * Deletes a single post by rebuilding replaceShareMsg's key, selfId + uid + mid; its comments
     * are untouched.
     */
    public void delShareMsg(String selfId, ShareMessage sm) {

        try {
            SQLiteDatabase db = getInstance().openDatabase();
            String sql = "delete from fd_msg " + "where _ID=?";
            db.execSQL(sql, new Object[] { selfId + sm.getUid() + sm.getMid() });
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            getInstance().closeDatabase();
        }
    }

    /**
     * Removes every stored comment for the account, across all posts.
     */
    public void delAllShareComment(String selfId) {

        try {
            SQLiteDatabase db = getInstance().openDatabase();
            String sql = "delete from fd_comment " + "where selfUid=?"
                    + " ";
            db.execSQL(sql, new Object[] { selfId });

        } catch (Exception ex) {

            ex.printStackTrace();
        } finally {
            getInstance().closeDatabase();
        }
    }

    /**
     * Removes all comments on one post. It matches the post's mid and uses the post's uid as mUid,
     * the same owner value replaceShareComment stores.
     */
    public void delShareComment(String selfId, ShareMessage sm) {

        try {

            SQLiteDatabase db = getInstance().openDatabase();
            String sql = "delete from fd_comment " + "where selfUid=?"
                    + " and mid=? and mUid=?";
            db.execSQL(sql, new Object[] { selfId, sm.getMid(), sm.getUid() });
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            getInstance().closeDatabase();

        }
    }

    /**
     * Deletes one comment by rebuilding replaceShareComment's key, selfId + mid + muid + cid +
     * uid.
     */
    public void delShareComment(String selfId, ShareComment sc) {

        try {
            SQLiteDatabase db = getInstance().openDatabase();
            String sql = "delete from fd_comment " + "where _ID=?";
            db.execSQL(sql, new Object[] { selfId
                    + sc.getMid() + sc.getMuid() + sc.getCid() + sc.getUid() });
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            getInstance().closeDatabase();
        }
    }
}
