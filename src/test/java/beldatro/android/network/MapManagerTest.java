package beldatro.android.network;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import beldatro.android.utils.CommonUtils;

/** The tile store's memory sweep. */
@RunWith(RobolectricTestRunner.class)
public class MapManagerTest {

	@Test
	public void memoryRecycleBeforeAnyBoundsSweepsNothing() throws Exception {
		MapManager tiles = new MapManager(RuntimeEnvironment.getApplication(), new CommonUtils(), 0, 10, false, false, 256);
		tiles.memoryRecycle();
		// Waits up to 5 s for the first sweep's thread to end, so the second call starts after a
		// finished sweep that had no bounds.
		tiles.memoryClearThread.join(5000);
		tiles.memoryRecycle();		// after a first sweep has ended: no bounds to hand to the next one
	}
}
