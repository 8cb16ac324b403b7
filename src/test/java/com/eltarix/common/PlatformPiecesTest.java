package com.eltarix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import com.eltarix.baasio.utils.ObjectUtils;
import com.eltarix.common.preference.FroyoSharedPreferenceSaver;
import com.eltarix.common.preference.GingerbreadSharedPreferenceSaver;
import com.eltarix.common.preference.LegacySharedPreferenceSaver;
import com.eltarix.common.strictmode.HoneycombStrictMode;
import com.eltarix.common.strictmode.IStrictMode;
import com.eltarix.common.strictmode.LegacyStrictMode;
import com.eltarix.common.utils.ContentsValuesUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The helper pieces: savers and strict modes picked by API level, content values, emptiness.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformPiecesTest {

	/**
	 * The factory flags are static and writable. Their starting values are kept here so restore()
	 * can put them back after a test changes them.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final boolean gingerbread = PlatformSpecificImplementationFactory.SUPPORTS_GINGERBREAD;
	private final boolean honeycomb = PlatformSpecificImplementationFactory.SUPPORTS_HONEYCOMB;
	private final boolean froyo = PlatformSpecificImplementationFactory.SUPPORTS_FROYO;

	@After
	public void restore() {
		PlatformSpecificImplementationFactory.SUPPORTS_GINGERBREAD = gingerbread;
		PlatformSpecificImplementationFactory.SUPPORTS_HONEYCOMB = honeycomb;
		PlatformSpecificImplementationFactory.SUPPORTS_FROYO = froyo;
		// Policies enabled by a test stay on the thread and the VM. They are reset to lax so they
		// do not reach later tests.
		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
		StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
	}

	/** Saves key=value through the factory's saver; returns the backup manager's count of changes after it. */
	private int save(String key, String value, boolean significant, Class<?> expectedSaver) {
		SharedPreferences pref = app.getSharedPreferences("saver", Context.MODE_PRIVATE);
		com.eltarix.common.preference.SharedPreferenceSaver saver =
				PlatformSpecificImplementationFactory.getSharedPreferenceSaver(app);
		// assertSame on the class rather than instanceof, so a subclass of the expected saver
		// fails the test.
		assertSame(expectedSaver, saver.getClass());
		saver.savePreferences(pref.edit().putString(key, value), significant);
		assertEquals(value, app.getSharedPreferences("saver", Context.MODE_PRIVATE).getString(key, null));
		// The count adds up over the whole test, so the callers' expected numbers grow and never
		// reset.
		return shadowOf(new BackupManager(app)).getDataChangedCount();
	}

	@Test
	public void preferenceSaverOfTheApiLevelSavesAndTellsBackup() {
		// This platform: apply, and the backup manager hears of every save.
		assertEquals(1, save("a", "1", false, GingerbreadSharedPreferenceSaver.class));

		// Without Gingerbread support, the Froyo saver tells the backup manager only of
		// significant saves. The count stays at 1 for b and rises to 2 for c.
		PlatformSpecificImplementationFactory.SUPPORTS_GINGERBREAD = false;
		assertEquals(1, save("b", "2", false, FroyoSharedPreferenceSaver.class));
		assertEquals(2, save("c", "3", true, FroyoSharedPreferenceSaver.class));

		// The legacy saver does not tell backup even of a significant save, so the count stays at
		// 2.
		PlatformSpecificImplementationFactory.SUPPORTS_FROYO = false;
		assertEquals(2, save("d", "4", true, LegacySharedPreferenceSaver.class));
	}

	@Test
	public void strictModeOfTheApiLevelSetsThreadAndVmPolicies() {
		String laxThread = StrictMode.ThreadPolicy.LAX.toString();
		String laxVm = StrictMode.VmPolicy.LAX.toString();
		IStrictMode strictMode = PlatformSpecificImplementationFactory.getStrictMode();
		assertSame(HoneycombStrictMode.class, strictMode.getClass());
		strictMode.enableStrictMode();
		assertNotEquals(laxThread, StrictMode.getThreadPolicy().toString());
		assertNotEquals(laxVm, StrictMode.getVmPolicy().toString());

		// Policies are set back to lax first, so the checks below show that the legacy mode set
		// them itself.
		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
		StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
		PlatformSpecificImplementationFactory.SUPPORTS_HONEYCOMB = false;
		strictMode = PlatformSpecificImplementationFactory.getStrictMode();
		assertSame(LegacyStrictMode.class, strictMode.getClass());
		strictMode.enableStrictMode();
		assertNotEquals(laxThread, StrictMode.getThreadPolicy().toString());
		assertNotEquals(laxVm, StrictMode.getVmPolicy().toString());

		// With neither Honeycomb nor Gingerbread support, no strict mode is given.
		PlatformSpecificImplementationFactory.SUPPORTS_GINGERBREAD = false;
		assertNull(PlatformSpecificImplementationFactory.getStrictMode());
	}

	@Test
	public void contentValuesSkipNullStringsAndEmptinessRules() {
		ContentValues values = new ContentValues();
		ContentsValuesUtil.putContentValue(values, "name", "memo");
		// A null string is skipped, not stored as null. "memo" stays, and the four keys make size
		// 4.
		ContentsValuesUtil.putContentValue(values, "name", (String) null);
		ContentsValuesUtil.putContentValue(values, "count", 3);
		ContentsValuesUtil.putContentValue(values, "time", 4L);
		ContentsValuesUtil.putContentValue(values, "ratio", 0.5);
		assertEquals("memo", values.getAsString("name"));
		assertEquals(Integer.valueOf(3), values.getAsInteger("count"));
		assertEquals(Long.valueOf(4L), values.getAsLong("time"));
		assertEquals(Double.valueOf(0.5), values.getAsDouble("ratio"));
		assertEquals(4, values.size());

		HashMap<String, String> map = new HashMap<String, String>();
		ArrayList<String> list = new ArrayList<String>();
		assertTrue(ObjectUtils.isEmpty(null));
		// A whitespace-only string counts as empty. A string with other characters among its
		// spaces does not.
		assertTrue(ObjectUtils.isEmpty(" \t"));
		assertTrue(ObjectUtils.isEmpty(map));
		assertTrue(ObjectUtils.isEmpty(list));
		assertTrue(ObjectUtils.isEmpty(new String[0]));
		map.put("k", "v");
		list.add("x");
		assertFalse(ObjectUtils.isEmpty(" x "));
		assertFalse(ObjectUtils.isEmpty(map));
		assertFalse(ObjectUtils.isEmpty(list));
		// Arrays are judged by length alone, so a null element still makes the array non-empty. A
		// zero-length primitive array is not counted as empty.
		assertFalse(ObjectUtils.isEmpty(new Object[] {null}));
		assertFalse(ObjectUtils.isEmpty(new int[0]));
	}
}
