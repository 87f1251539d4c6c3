/*
 * Drives creating a phone conference from a fake device address book. It then checks the request
 * the test server received and the meeting record saved locally. create() is shared with the other
 * J52 and J53 tests. It registers DeviceContacts as the contacts provider, seeds three contacts,
 * opens discover row 6, presses create, waits for the picker list, picks the first two rows and
 * confirms. DeviceContacts keeps both tables in one in-memory SQLite database held in a static
 * field, so add() works only after the provider's onCreate has run.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.valvalio.data.infos.MeetingInfo;
import com.valvalio.data.trans.TelMeetingDao;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;

/** J52 发起电话会议: 发现页第6行, 从手机通讯录选人, 提交到会议接口, 成功(1100)后存入会议记录 */
@RunWith(RobolectricTestRunner.class)
public class J52CreateTelMeetingTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void createsConferenceWithPickedContacts() {
		host = new AppHost("zhangsan", "123456").launch();
		create(host);
		assertTrue(host.toasted("创建电话会议成功，请等待回拨", 10000));
		// The first conference request the server recorded, as a map of request fields.
		Map<String, String> c = host.server.services.conferences.get(0);
		assertEquals("8001", c.get("Account"));
		// The first number belongs to none of the contacts, so it comes from the account. The
		// picked numbers follow, with spaces stripped: 139 0000 0001 becomes 13900000001.
		assertEquals("13800000001,13900000001,13900000002", c.get("Participants"));
		assertEquals("10001", c.get("USR_ID"));
		// Records are looked up by user id. There is exactly one, and its members are the names
		// joined by commas in pick order.
		List<MeetingInfo> saved = TelMeetingDao.getDBProxy(host.app).findAll("10001");
		assertEquals(1, saved.size());
		assertEquals("Alice,王小明", saved.get(0).getMembers());
	}

	/** 手机通讯录里有三人 (一人无号码); 打开发起会议, 选两个有号码的人并确定 */
	static void create(AppHost host) {
		// This must come before add(), because setting up the provider runs onCreate, which builds
		// the static db.
		Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
		DeviceContacts.add("Alice", "139 0000 0001");
		// A contact with no number gets has_phone_number 0 and no phones row. The picker shows two
		// people, so this one is left out.
		DeviceContacts.add("NoPhone", null);
		DeviceContacts.add("王小明", "13900000002");
		host.leba(6);
		host.waitFor(TelMeetingActivity.class, 5000).findViewById(R.id.createBtn).performClick();
		host.pump();
		final TelMeetingContactsActivity a = host.waitFor(TelMeetingContactsActivity.class, 5000);
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				ListView l = (ListView) a.findViewById(R.id.list_view);
				// 两人加上 "更多" 一行
				return l != null && l.getAdapter().getCount() == 3;
			}
		}, 10000));
		ListView l = (ListView) a.findViewById(R.id.list_view);
		// The row shows the name and the number with its spaces removed.
		assertEquals("Alice | 13900000001", AppHost.texts(l.getAdapter().getView(0, null, l)));
		// Clicks are sent with a null view. Positions 0 and 1 are the two contacts that have
		// numbers, and the last row is the extra entry.
		l.performItemClick(null, 0, 0);
		l.performItemClick(null, 1, 1);
		host.pump();
		a.findViewById(R.id.confirm).performClick();
		host.pump();
	}

	/** 设备的通讯录 (测试填入): contacts 与 data/phones 两张表 */
	public static class DeviceContacts extends ContentProvider {
		/**
		 * Static so add() can insert without a provider instance. Each onCreate replaces it with a
		 * fresh empty database.
		 */
		static SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// create(null) opens an in-memory database, so nothing persists between tests.
			db = SQLiteDatabase.create(null);
			db.execSQL("create table contacts (_id integer primary key, display_name text, has_phone_number integer)");
			db.execSQL("create table phones (contact_id integer, data1 text)");
			return true;
		}

		static void add(String name, String number) {
			ContentValues v = new ContentValues();
			v.put("display_name", name);
			// Set to 1 only when a number is given, matching whether a phones row exists.
			v.put("has_phone_number", number == null ? 0 : 1);
			// insert returns the new row id, which links the phone row through contact_id.
			long id = db.insert("contacts", null, v);
			if (number != null) {
				v = new ContentValues();
				v.put("contact_id", id);
				v.put("data1", number);
				db.insert("phones", null, v);
			}
		}

		@Override
		public Cursor query(Uri uri, String[] p, String sel, String[] args, String sort) {
			// A URI whose path ends in /phones reads the phones table, and any other URI reads
			// contacts. Projection, selection, args and sort are passed through unchanged, with no
			// grouping.
			return db.query(uri.getPath().endsWith("/phones") ? "phones" : "contacts", p, sel, args, null, null, sort);
		}

		@Override
		public String getType(Uri uri) {
			// The write methods do nothing, so rows enter only through add().
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}
}
