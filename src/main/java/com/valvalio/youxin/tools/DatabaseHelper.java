/*
 * Creates the app's SQLite schema and migrates it on version changes. onCreate runs five create
 * statements: message history, recent contacts (rtx_near), settings, and the two fd_ tables.
 * onUpgrade converts rtx_history and rtx_near rows in place only when going from version 9 or 10
 * to 11; otherwise it drops and recreates both. On every upgrade path it drops and recreates the
 * settings and fd_ tables, so their rows are lost. The in-place conversion deletes some subtypes,
 * rewrites text bodies through formatTextMsg and image bodies through formatImg. If either
 * conversion throws, that table is dropped and recreated empty.
 */
package com.valvalio.youxin.tools;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The two-argument constructor passes this version, and onUpgrade's in-place branch matches
     * only 11.
     */
    private final static int VERSION = 11;
    
    /**
     * msgSubType selects which rows updateHistory deletes or converts; msgBody holds the converted
     * markup.
     */
    private String sql_history = " create table if not exists rtx_history ("
        + "  _ID INTEGER PRIMARY KEY autoincrement, "
        + " selfUin TEXT, "
        + " uin TEXT, "
        + " msgType INTEGER, "
        + " senderUin TEXT, "
        + " senderName TEXT, "
        + " receiverUin TEXT, "
        + " receiverName TEXT, "
        + " time TEXT, "
        + " msgBodyType TEXT, "
        + " msgBody TEXT, "
        + " isread INTEGER, "
        + " issend INTEGER, "
        + "sysType INTEGER, "
        + "sysUid TEXT, "
        + "sysGid TEXT, "
        + "msgSubType INTEGER, "
        + "randomNum INTEGER) ";
    
    /**
     * rtx_near mirrors rtx_history's subtype scheme, with the message text in msg instead of
     * msgBody.
     */
    private String sql_near = " create table if not exists rtx_near ("
    + "  _ID INTEGER PRIMARY KEY autoincrement, "
    + " selfId TEXT, "
    + " nearId TEXT, "
    + " nearName TEXT, "
    + " type INTEGER, "
    + "time TEXT, "
    + "msg TEXT, "
    + "msgNo INTEGER, "
    + "msgSubType INTEGER, "
    + "headId INTEGER, "
    + "mobile TEXT, "
    + "email TEXT, "
    + "tel TEXT, "
    + "sign TEXT, "
    + "dept TEXT, "
    + "sex TEXT ) ";
    
    private String sql_setting = " create table if not exists rtx_setting ("
        + "  _ID INTEGER PRIMARY KEY autoincrement, "
        + " selfId TEXT, "
        + " background INTEGER, "
        + "font INTEGER) ";
    
    /**
     * Both fd_ tables use TEXT primary keys rather than autoincrement, so callers must supply
     * unique _ID values.
     */
    private String sql_fd_comment = " create table if not exists fd_comment ("
    + "  _ID TEXT PRIMARY KEY , "
    + " cid TEXT, "
    + "cUname TEXT, "
    + "cUid TEXT, "
    + "mid TEXT, "
    + "mUid TEXT, "
    + "selfUid TEXT, "
    + " content TEXT, "
    + " time LONG) ";
    
    private String sql_fd_msg = " create table if not exists fd_msg ("
    + "  _ID TEXT PRIMARY KEY, "
    + " mid TEXT, "
    + "uid TEXT, "
    + "uname TEXT, "
    + "selfUid TEXT, "
    + " discription TEXT, "
    + "content TEXT, "
    + "imgpath TEXT, "
    + "url TEXT, "
    + "type TEXT, "
    + "time LONG) ";

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Uses VERSION, so opening an older file through this constructor triggers onUpgrade.
     */
    public DatabaseHelper(Context context, String name) {
        this(context, name, VERSION);
    }

    public DatabaseHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(sql_history);
        db.execSQL(sql_near);
        db.execSQL(sql_setting);
        db.execSQL(sql_fd_comment);
        db.execSQL(sql_fd_msg);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// For example, 10→11 converts rows in place, while 8→11 or 11→12 drops both tables and
    	// loses their history.
    	if(newVersion == 11 && (oldVersion == 9 || oldVersion == 10)){
    		updateHistory(db);
    		updateNear(db);
    	}else{
    		db.execSQL("drop table rtx_history ");
    		db.execSQL("drop table rtx_near ");
    		db.execSQL(sql_history);
    		db.execSQL(sql_near);
    	}
    	// Runs after either branch, so settings and fd_ data are rebuilt empty on every upgrade.
    	db.execSQL("drop table rtx_setting ");
    	db.execSQL("drop table if exists fd_comment ");
		db.execSQL("drop table if exists fd_msg ");
		db.execSQL(sql_setting);
		db.execSQL(sql_fd_comment);
		db.execSQL(sql_fd_msg);
    }
    
    /**
     * Converts rtx_near in place with the same steps as updateHistory, but writes the msg column.
     */
    private void updateNear(SQLiteDatabase db){
    	Cursor c = null;
    	try {
    		//删除子类型为1、3、4、-128的消息
            db.execSQL("delete from rtx_near  where "
            		+"msgSubType='1' "
            		+" or msgSubType='3' "
            		+" or msgSubType='4' "
            		+" or msgSubType='-128' ");
			// All matching rows are read into this _ID→body map first, and updates run only
			// afterwards, so the cursor is never read while its table is being changed.
			SparseArray<String> res = new SparseArray<String>();
			//更新文本
			String sql = "select _ID,  msg  from rtx_near"
					+ " where msgSubType='0' ";
			c = db.rawQuery(sql, null);
			while (c.moveToNext()) {
				res.append(c.getInt(0), c.getString(1));
			}
			for(int i=0; i<res.size(); i++){
				int key = res.keyAt(i);
				String value = res.get(key);
				if(value != null && !"".equals(value)){
					// Old system-app bodies skip text conversion and are stored whole as the FP of
					// a type-1 element.
					if(value.contains("<img src='sys1")){//旧的系统应用
						String msg = "<T=\"1\" ST=\"\" FP=\""+value+"\"/>";
						db.execSQL(" update rtx_near set msg= ? where _ID = ? ",new Object[]{msg,key});
						continue;
					}else{
						value = formatTextMsg(value);
					}
					db.execSQL(" update rtx_near set msg= ? where _ID = ? ",new Object[]{value,key});
				}else{
					// Rows with a null or empty body are deleted instead of converted.
					db.execSQL("delete from rtx_near where _ID ='"+key +"'");
				}
			}
			//更新图片
			res.clear();
			// The first cursor is closed before the variable is reused; the finally block closes
			// the second one.
			c.close();
			sql = "select _ID,  msg  from rtx_near"
					+ " where msgSubType='2' ";
			c = db.rawQuery(sql, null);
			while (c.moveToNext()) {
				res.append(c.getInt(0), c.getString(1));
			}
			for(int i=0; i<res.size(); i++){
				int key = res.keyAt(i);
				String value = res.get(key);
				if(value != null && !"".equals(value)){
					// Image bodies become a type-1 element whose FP is the id taken out by
					// formatImg.
					String msg = "<T=\"1\" ST=\"\" FP=\""+formatImg(value)+"\"/>";
					db.execSQL(" update rtx_near set msg= ? where _ID = ? ",new Object[]{msg,key});
				}else{
					db.execSQL("delete from rtx_near where _ID ='"+key +"'");
				}
			}
		} catch (Exception e) {
			// Any failure, for example a NumberFormatException from formatTextMsg, discards every
			// rtx_near row by recreating the table.
			e.printStackTrace();
			db.execSQL("drop table rtx_near ");
			db.execSQL(sql_near);
		} finally {
			if (c != null) {
				c.close();
			}
		}
    }
    /**
     * 更新消息记录
     * 1 删除子类型为1、3、4、-128的消息
     * 2 更新文本消息 
     * 3 更新图片消息
     */
    private void updateHistory(SQLiteDatabase db){
    	Cursor c = null;
    	try {
    		//删除子类型为1、3、4、-128的消息
            db.execSQL("delete from rtx_history  where "
            		+"msgSubType='1' "
            		+" or msgSubType='3' "
            		+" or msgSubType='4' "
            		+" or msgSubType='-128' ");
			SparseArray<String> res = new SparseArray<String>();
			//更新文本
			String sql = "select _ID,  msgBody  from rtx_history"
					+ " where msgSubType='0' ";
			c = db.rawQuery(sql, null);
			while (c.moveToNext()) {
				res.append(c.getInt(0), c.getString(1));
			}
			for(int i=0; i<res.size(); i++){
				int key = res.keyAt(i);
				String value = res.get(key);
				if(value != null && !"".equals(value)){
					// Old system-app image bodies are wrapped whole as a type-1 element, as in rtx_near.
					if(value.contains("<img src='sys1")){//旧的系统应用
						value = "<T=\"1\" ST=\"\" FP=\""+value+"\"/>";
					}else{
						value = formatTextMsg(value);
					}
					// Both branches above store the converted body through a bound parameter keyed
					// by the row's _ID.
					db.execSQL(" update rtx_history set msgBody= ? where _ID = ? ",new Object[]{value,key});
				}else{
					db.execSQL("delete from rtx_history where _ID ='"+key +"'");
				}
			}
			//更新图片
			res.clear();
			c.close();
			sql = "select _ID,  msgBody  from rtx_history"
					+ " where msgSubType='2' ";
			c = db.rawQuery(sql, null);
			while (c.moveToNext()) {
				res.append(c.getInt(0), c.getString(1));
			}
			for(int i=0; i<res.size(); i++){
				int key = res.keyAt(i);
				String value = res.get(key);
				if(value != null && !"".equals(value)){
					String msg = "<T=\"1\" ST=\"\" FP=\""+formatImg(value)+"\"/>";
					db.execSQL(" update rtx_history set msgBody= ? where _ID = ? ",new Object[]{msg,key});
				}else{
					db.execSQL("delete from rtx_history where _ID ='"+key +"'");
				}
			}
		} catch (Exception e) {
			// As with rtx_near, a failure during conversion empties rtx_history by dropping and
			// recreating it.
			e.printStackTrace();
			db.execSQL("drop table rtx_history ");
			db.execSQL(sql_history);
		} finally {
			if (c != null) {
				c.close();
			}
		}
    }
    
    /**
     * Returns the text between "id='" and the last quote, or the input unchanged if there is no
     * "id='". For "<img id='42'>", start is 5 and the last quote is at 11, so the result is
     * substring(9, 11) = "42".
     */
    private String formatImg(String v){
    	int start = v.indexOf("id='");
		if(-1 != start) {
			int end = v.lastIndexOf("'");
			v = v.substring(start + "id='".length(), end);
		}
		return v;
    }
    
    /**
     * Splits text around "<img src='N'>" tags. Each text run becomes a type-0 element whose CD is
     * passed through CommonUtil.replaceXml, and each tag becomes a type-2 element with IDX=N. For
     * "hi<img src='3'>yo", the output is T0 "hi", then T2 IDX 3, then T0 "yo". If the string ends
     * right after a tag, end equals the length and no trailing element is added.
     */
    private String formatTextMsg(String v){
    	int p = 0;
    	int start = 0;
		int end = 0;
		StringBuffer sb = new StringBuffer();
		while (true) {
			start = v.indexOf("<img src=", p);
			if(start == -1){
				if(end <= v.length()-1){
					sb.append("<T=\"0\" CD=\"" + CommonUtil.replaceXml(v.substring(end, v.length())) + "\"/>");
				}
				break;
			}else{
				// A tag at position 0, or directly after the previous tag, adds no empty text
				// element.
				if(end < start && start != 0){
					sb.append("<T=\"0\" CD=\"" + CommonUtil.replaceXml(v.substring(end, start)) + "\"/>");
				}
			}
			end = v.indexOf(">", start);
			// The id runs from just after "<img src='" (10 chars) to the character before '>',
			// which drops the closing quote; a non-numeric id throws here.
			int id = Integer.parseInt(v.substring(start + "<img src='".length(), end - 1));
			sb.append("<T=\"2\" IDX=\"" + id + "\"/>");
			p = end + 1;
			// The next text run starts just past the '>' of the tag just handled.
			end = end+1;
		}
		return sb.toString();
    }
    
}
