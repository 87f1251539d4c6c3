package com.valvalio.data.trans;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.valvalio.youxin.tools.IOUtil;

/** 帧编码与解码: 每次与服务器交互所依赖的规则 */
@RunWith(RobolectricTestRunner.class)
public class FrameCodecTest {

	private DataPacket roundTrip(DataPacket dp) {
		ByteBuffer bb = new SendDataPacket(dp).getBufferData();
		assertEquals(dp.getLength() + 4, bb.capacity());
		return IOUtil.byteToObject(bb);
	}

	@Test
	public void loginFrameComesBackWithItsFields() {
		// 与 Communication.loginAgain 相同的登录帧
		DataPacket back = roundTrip(new DataPacket((byte) 0, (byte) 21, "00000", "00001",
				"zhang\tpw1\tB\t" + '\u0010' + "\t0\t15"));
		assertEquals(21, back.getCmdCode());
		assertEquals("00000", back.getOriginId());
		assertEquals("00001", back.getTargetId());
		String[] f = back.getSubField().split("\t");
		assertEquals("zhang", f[0]);
		assertEquals("pw1", f[1]);
		assertEquals("B", f[2]);
		assertEquals("15", f[5]);
	}

	@Test
	public void chatFrameKeepsStyleBlockAndChineseText() {
		DataPacket dp = new DataPacket((byte) 0x28, (byte) 100, "10001", "10002", "<T=\"0\" CD=\"你好\"/>");
		dp.setAccType((byte) 0x11);
		dp.setRandomNum(77);
		dp.setName("张三");
		dp.setTypeFace("宋体");
		DataPacket back = roundTrip(dp);
		assertEquals(32, back.getType());
		assertEquals(8, back.getFlow());
		assertEquals(77, back.getRandomNum());
		assertEquals("张三", back.getName());
		assertEquals("宋体", back.getTypeFace());
		assertEquals("<T=\"0\" CD=\"你好\"/>", back.getSubField());
	}
}
