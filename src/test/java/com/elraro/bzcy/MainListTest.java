/*
 * Drives MainActivity in Robolectric, in most tests against a local HTTP server serving
 * stubs/server or a temporary folder. It checks that local rows come first and the server's rows
 * after the load, and that tapping a row opens it. It also checks the fallback to local rows when
 * a pull finds no server, and the header pager's two-second turn and its tapped ad. The rest cover
 * recreation, the end of the rotation thread once the screen is destroyed, and that an interrupted
 * first load leaves the expiry check pending. Each test lets real time pass with Host.pass so that
 * loads and timers can run.
 */
package com.elraro.bzcy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ListAdapter;

import com.elraro.core.model.Item;
import com.elraro.core.utils.JsonUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** The main list, its header pager and the pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class MainListTest {
	private MainActivity activity;

	@Before
	public void expiryCheckAlreadyShown() {
		// Suppresses the expiry dialog so that it cannot cover the list in these tests.
		ClientApplication.mHasShowExpiredDialog = true;
	}

	static ActivityController<MainActivity> main() throws Exception {
		// The whole local data file is passed as the extra, and MainActivity takes its "navigate"
		// array from it.
		Intent intent = new Intent().putExtra("navigate", JsonUtil.readLocalJson());
		return Robolectric.buildActivity(MainActivity.class, intent);
	}

	static MainActivity startMain() throws Exception {
		return main().setup().get();
	}

	private static List<Thread> rotateThreads() {
		List<Thread> threads = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Any live thread of a class named RotateThread counts.
			if (t.getClass().getSimpleName().equals("RotateThread")) threads.add(t);
		}
		return threads;
	}

	private PullToRefreshListView ptr() {
		// The fragment's root view is the pull-to-refresh list.
		return (PullToRefreshListView) activity.getSupportFragmentManager().findFragmentById(R.id.fl_content).getView();
	}

	private ViewPager pager() {
		// The pager sits inside the list, so it is searched for from there.
		return (ViewPager) ptr().findViewById(R.id.vp_pager);
	}

	private List<String> rowNames() {
		ListAdapter adapter = ptr().getRefreshableView().getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Only Item entries are named; other adapter entries, such as the headers, are
			// skipped.
			if (adapter.getItem(i) instanceof Item) names.add(((Item) adapter.getItem(i)).name);
		}
		return names;
	}

	/** A finger pulls the list down from its first row and lets go. */
	private void pull() throws Exception {
		View view = ptr();
		// Every event reuses the same time t. The finger goes down at y 200 and moves in 20 px
		// steps to 800, thirty moves over 600 px, before it lifts.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
		for (int y = 220; y <= 800; y += 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 800, 0));
	}

	@Test
	public void showsLocalRowsThenServerRowsAndOpensATappedRow() throws Exception {
		HttpServer server = Host.startServer(new File("stubs/server"));
		try {
			activity = startMain();
			// Right after setup, the rows and the three pager pages come from the local data file.
			assertEquals("[本地新闻, 本地天气, 本地服务]", rowNames().toString());
			assertEquals(3, pager().getAdapter().getCount());

			// Gives the background load time to fetch from the server and post its result.
			Host.pass(3000);
			// The server's two equal rows show once; its ads lack the local ones, so the pager is rebuilt.
			assertEquals("[服务器新闻, 服务器公告]", rowNames().toString());
			assertEquals(2, pager().getAdapter().getCount());
			assertEquals("2026-06-30", ClientApplication.mExpireTime);

			ListView list = ptr().getRefreshableView();
			// Positions 0 and 1 are the refresh header and the pager.
			shadowOf(list).performItemClick(3);
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("http://localhost:8642/server/notice", next.getStringExtra("url"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void pullReloadsAndFallsBackToLocalRowsWithoutServer() throws Exception {
		HttpServer server = Host.startServer(new File("stubs/server"));
		activity = startMain();
		Host.pass(3000);
		assertEquals("[服务器新闻, 服务器公告]", rowNames().toString());
		// With the server gone, the next load must fail.
		server.stop(0);

		pull();
		Host.pass(500);
		// The refresh indicator must be on while the load runs and off once it has ended.
		assertEquals(true, ptr().isRefreshing());
		Host.pass(3000);
		assertEquals(false, ptr().isRefreshing());
		// A failed server load brings the local rows back.
		assertEquals("[本地新闻, 本地天气, 本地服务]", rowNames().toString());
	}

	@Test
	public void headerTurnsEveryTwoSecondsAndOpensATappedAd() throws Exception {
		activity = startMain();
		Host.pass(2500);
		int first = pager().getCurrentItem();
		Host.pass(2100);
		int second = pager().getCurrentItem();
		// The pager advances one page every two seconds and wraps after three, so page 2 is
		// followed by page 0.
		assertEquals((first + 1) % 3, second);

		// instantiateItem returns the page's fragment, whose view takes the click.
		Fragment page = (Fragment) pager().getAdapter().instantiateItem(pager(), second);
		page.getView().performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		// Ads are numbered from 1 in their url, while pages are numbered from 0.
		assertEquals("http://localhost:8642/ads/local-" + (second + 1), next.getStringExtra("url"));
	}

	@Test
	public void headerKeepsTurningAfterAPullToRefresh() throws Exception {
		activity = startMain();
		Host.pass(2500);
		pull();
		Host.pass(3000);
		int before = pager().getCurrentItem();
		Host.pass(2100);
		// Any change within 2.1 s shows that the rotation survived the reload.
		assertNotEquals(before, pager().getCurrentItem());
	}

	@Test
	public void refreshingAgainAfterTheServerSentNoAds() throws Exception {
		Path root = Files.createTempDirectory("noads");
		// Server data with an empty ads array and a single row named a.
		Files.write(root.resolve("data.json"), "{\"ads\":[],\"datas\":[{\"name\":\"a\"}]}".getBytes("UTF-8"));
		HttpServer server = Host.startServer(root.toFile());
		try {
			activity = startMain();
			Host.pass(3000);
			// No ads leaves the pager with no pages.
			assertEquals(0, pager().getAdapter().getCount());
			pull();
			Host.pass(500);
			// The refresh must still start and end even though there are no header pages.
			assertEquals(true, ptr().isRefreshing());
			Host.pass(3000);
			assertEquals(false, ptr().isRefreshing());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void headerPagesComeBackAfterTheActivityIsRecreated() throws Exception {
		activity = main().setup().recreate().get();
		// The recreated screen shows the local pages again straight after setup.
		assertEquals(3, pager().getAdapter().getCount());
		// The old and the new screen's loads run one after the other.
		Host.pass(4500);
		assertEquals("[本地新闻, 本地天气, 本地服务]", rowNames().toString());
	}

	@Test
	public void leavingTheScreenEndsTheHeaderRotation() throws Exception {
		List<Thread> before = rotateThreads();
		ActivityController<MainActivity> main = main().setup();
		Host.pass(2500);
		List<Thread> started = rotateThreads();
		// Removing the threads that were alive before leaves only the one this screen started.
		started.removeAll(before);
		assertEquals(1, started.size());
		main.pause().stop().destroy();
		// Waits at most one second for that thread to end after destroy.
		started.get(0).join(1000);
		assertFalse(started.get(0).isAlive());
	}

	@Test
	public void leavingDuringTheFirstLoadLeavesTheExpiryCheckToTheNextScreen() throws Exception {
		ClientApplication.mHasShowExpiredDialog = false;
		// Destroyed straight away, before its first load can finish.
		main().setup().pause().stop().destroy();
		Host.pass(2500);
		// The flag stays false, so the next screen still runs the expiry check.
		assertFalse(ClientApplication.mHasShowExpiredDialog);
	}
}
