/*
 * Checks small helper rules under Robolectric. ByteConvert reads four bytes as a big-endian
 * unsigned number, and MD5 names are lowercase hex digests. TimeUtil and ShareMessage format
 * instants in the default time zone. Reopening a version-10 database through DatabaseHelper
 * rewrites old rtx_history bodies into the T-tagged form.
 */
package com.valvalio.youxin.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valvalio.data.infos.ShareMessage;

/** 各个任务所依赖的工具规则: 帧长度, MD5 文件名, 时间格式, 数据库升级 */
@RunWith(RobolectricTestRunner.class)
public class ToolsRulesTest {

	@Test
	public void frameLengthIsBigEndianUnsigned() {
		// Big-endian: 0x00000102 = 1*256 + 2 = 258.
		assertEquals(258L, ByteConvert.bytesToUint(new byte[] { 0, 0, 1, 2 }));
		// 最高位为1时仍为正数, 读帧时 (int) 转换后被当作非法长度
		assertEquals(2147483649L, ByteConvert.bytesToUint(new byte[] { (byte) 0x80, 0, 0, 1 }));
		// 0x80000001 is above Integer.MAX_VALUE, so the cast wraps it to -2147483647.
		assertTrue((int) ByteConvert.bytesToUint(new byte[] { (byte) 0x80, 0, 0, 1 }) < 0);
	}

	@Test
	public void md5NameIsLowerHexOfTheText() {
		// This is the standard MD5 digest of "abc".
		assertEquals("900150983cd24fb0d6963f7d28e17f72", new MD5().getMD5Name("abc"));
	}

	@Test
	public void serverSecondsAndPostTimesAreFormatted() {
		long ms = 1700000000000L;
		// getTime takes seconds, so 1700000000 s is the same instant as ms here.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms)),
				TimeUtil.getTime(1700000000));
		ShareMessage m = new ShareMessage();
		m.setTime(ms);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms)), m.getSTime());
		// Whatever getTime() with no argument returns must be accepted by isToday.
		assertTrue(TimeUtil.isToday(TimeUtil.getTime()));
	}

	@Test
	public void upgradeFrom10KeepsHistoryWithOldSystemAppImages() {
		// Version 10 builds the old schema, so the rows below are stored as that version would
		// hold them.
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "up.db", 10).getWritableDatabase();
		db.execSQL("insert into rtx_history (msgBody, msgSubType) values (?, 0)", new Object[] { "你好<img src='3'>" });
		db.execSQL("insert into rtx_history (msgBody, msgSubType) values (?, 0)", new Object[] { "<img src='sys1_7'>" });
		db.close();
		// Closing first, then opening with the default version, makes the helper run its upgrade
		// from 10.
		db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "up.db").getWritableDatabase();
		Cursor c = db.rawQuery("select msgBody from rtx_history order by _ID", null);
		assertTrue(c.moveToNext());
		assertEquals("<T=\"0\" CD=\"你好\"/><T=\"2\" IDX=\"3\"/>", c.getString(0));
		assertTrue(c.moveToNext());
		// A system-app image body becomes T="1" with an empty ST, and FP keeps the whole original
		// text.
		assertEquals("<T=\"1\" ST=\"\" FP=\"<img src='sys1_7'>\"/>", c.getString(0));
		c.close();
		db.close();
	}
}
