package kr.co.ixvilio.drawingDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.ixvilio.drawingtalk_forkakao.BasicInfo;

/** The memo table as the list and the drawing screen use it: columns read by position, newest first. */
@RunWith(RobolectricTestRunner.class)
public class MemoDBAdapterTest {

	MemoDBAdapter db;

	@Before
	public void setUp() {
		// A full path in the files directory keeps the database under the test's own files, and
		// tearDown puts the plain name back.
		BasicInfo.DATABASE_NAME = new File(RuntimeEnvironment.getApplication().getFilesDir(), "drawingtalk.db").getPath();
		db = MemoDBAdapter.getInstance(RuntimeEnvironment.getApplication());
		db.open();
	}

	@After
	public void tearDown() {
		db.close();
		BasicInfo.DATABASE_NAME = "drawingtalk.db";
	}

	@Test
	public void createFetchUpdateDelete() {
		long first = db.createMemo("2013-05-01-10-00-00", "HW1.png", "PHOTO1.png", 0, "THUMB1.jpg");
		long second = db.createMemo("2013-05-02-10-00-00", null, null, 2, null);

		Cursor all = db.fetchAllNotes();
		assertEquals(2, all.getCount());
		all.moveToNext();
		// Newest first: the memo created second comes back first. Column 0 is the id.
		assertEquals(second, all.getInt(0));
		all.moveToNext();
		assertEquals(first, all.getInt(0));
		assertEquals("THUMB1.jpg", all.getString(5));
		all.close();

		Cursor row = db.fetchNote((int) second);
		assertEquals("2013-05-02-10-00-00", row.getString(1));
		// Null paths are stored and read back as empty strings.
		assertEquals("", row.getString(2));
		assertEquals("", row.getString(3));
		assertEquals(2, row.getInt(4));
		assertEquals("", row.getString(5));
		row.close();

		// Every column is replaced, and a null thumbnail becomes "" again.
		assertTrue(db.updateNote((int) second, "2013-05-03-10-00-00", "HW2.png", "item_sketch_talk0", 1, null));
		row = db.fetchNote((int) second);
		assertEquals("2013-05-03-10-00-00", row.getString(1));
		assertEquals("HW2.png", row.getString(2));
		assertEquals("item_sketch_talk0", row.getString(3));
		assertEquals(1, row.getInt(4));
		assertEquals("", row.getString(5));
		row.close();
		// With no row 99, the update reports false rather than throwing.
		assertFalse(db.updateNote(99, "2013-05-04-10-00-00", "", "", 0, ""));

		assertTrue(db.deleteMemo((int) first));
		// A second delete of the same id finds nothing and returns false.
		assertFalse(db.deleteMemo((int) first));
		assertEquals(1, db.fetchAllNotes().getCount());
	}
}
