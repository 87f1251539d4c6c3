package com.valvalio.youxin.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.valvalio.data.infos.ShareMessage;

/** 各个任务所依赖的工具规则: 帧长度, MD5 文件名, 时间格式 */
@RunWith(RobolectricTestRunner.class)
public class ToolsRulesTest {

	@Test
	public void frameLengthIsBigEndianUnsigned() {
		assertEquals(258L, ByteConvert.bytesToUint(new byte[] { 0, 0, 1, 2 }));
		// 最高位为1时仍为正数, 读帧时 (int) 转换后被当作非法长度
		assertEquals(2147483649L, ByteConvert.bytesToUint(new byte[] { (byte) 0x80, 0, 0, 1 }));
		assertTrue((int) ByteConvert.bytesToUint(new byte[] { (byte) 0x80, 0, 0, 1 }) < 0);
	}

	@Test
	public void md5NameIsLowerHexOfTheText() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", new MD5().getMD5Name("abc"));
	}

	@Test
	public void serverSecondsAndPostTimesAreFormatted() {
		long ms = 1700000000000L;
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms)),
				TimeUtil.getTime(1700000000));
		ShareMessage m = new ShareMessage();
		m.setTime(ms);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms)), m.getSTime());
		assertTrue(TimeUtil.isToday(TimeUtil.getTime()));
	}
}
