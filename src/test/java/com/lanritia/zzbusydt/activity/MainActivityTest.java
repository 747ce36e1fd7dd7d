/*
 * Drives the home screen, a grid of channel items split into pages of eight, through touch
 * sequences on a main looper whose clock the tests advance by hand. setUp clears the static
 * isFlipping flag, which would otherwise carry swing mode from one test into the next, and goes
 * through WelcomeActivity once so the data is loaded. The helpers find a channel by its tag, the
 * channel name, and send events either straight to a view or to the activity's window at a view's
 * centre. Removals and swaps made in swing mode are saved in the p_channel preferences, and the
 * tests check them by launching again.
 */
package com.lanritia.zzbusydt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanritia.zzbusydt.R;
import com.lanritia.zzbusydt.TestSupport;
import com.lanritia.zzbusydt.database.DatabaseHelper;
import com.lanritia.zzbusydt.view.Rotate3dAnimation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		MainActivity.isFlipping = false;
		launch(); // the first run loads the data
	}

	/** The CustomeViewGroup holding the pages. */
	private static ViewGroup pages(MainActivity a) {
		// The first child of gird_lay holds one child per page, and each page holds its channel
		// items.
		return (ViewGroup) ((ViewGroup) a.findViewById(R.id.gird_lay)).getChildAt(0);
	}

	/** The channel names shown on one page, in order. */
	private static List<String> names(MainActivity a, int page) {
		ViewGroup p = (ViewGroup) pages(a).getChildAt(page);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < p.getChildCount(); i++) {
			// Each item's tag is its channel name.
			names.add(p.getChildAt(i).getTag().toString());
		}
		return names;
	}

	private static View item(MainActivity a, String name) {
		return pages(a).findViewWithTag(name);
	}

	private static boolean removeShown(MainActivity a, String name) {
		return item(a, name).findViewById(R.id.channel_item_remove).getVisibility() == View.VISIBLE;
	}

	/** A touch event on the view, t ms into the gesture. */
	private static void touch(View v, int t, int action, float x, float y) {
		// The current uptime serves as the down time and the event time is t ms later, so a
		// gesture's events are placed in time by t alone.
		long down = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(down, down + t, action, x, y, 0));
	}

	/** A finger on the screen at the centre of the view: the event goes to the activity's window. */
	private static void touch(MainActivity a, int t, int action, View v) {
		// The view's top left in window coordinates plus half its size gives its centre, where the
		// activity's dispatch finds the view again.
		int[] at = new int[2];
		v.getLocationInWindow(at);
		long down = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(down, down + t, action, at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2, 0));
	}

	/** A finger put on the view, held for ms and lifted. */
	private static void press(MainActivity a, View v, int ms) {
		touch(a, 0, MotionEvent.ACTION_DOWN, v);
		// Advancing the clock by ms lets a long-press timer fire before the lift; 1000 ms is used
		// to enter or leave swing mode, 0 is a plain tap.
		idle(ms);
		touch(a, ms, MotionEvent.ACTION_UP, v);
		// A further 100 ms runs what the lift posted.
		idle(100);
	}

	private static View part(MainActivity a, String name, int id) {
		return item(a, name).findViewById(id);
	}

	/** Opens the app from its launcher entry (WelcomeActivity) and returns the home screen it goes on to. */
	private static MainActivity launch() throws Exception {
		final WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		TestSupport.waitFor(() -> welcome.isFinishing());
		Intent home = shadowOf(welcome).getNextStartedActivity();
		// Robolectric posts the first run's reused broadcast intent without a copy, so the
		// welcome may see "over" twice and ask for home twice: one home is enough.
		shadowOf(welcome).clearNextStartedActivities();
		// Built from the intent the welcome started, as the app would open home.
		return Robolectric.buildActivity(MainActivity.class, home).setup().get();
	}

	private static void back(MainActivity a) {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}

	@Test
	public void pagesOfEightAndAFlingTurnsTheBadge() {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		// Ten channels at eight per page make two pages.
		assertEquals(2, pages(a).getChildCount());
		assertEquals(Arrays.asList("我的收藏", "线路列表", "站点列表", "换乘查询", "地图查询", "历史记录", "意见建议", "支持我们"),
				names(a, 0));
		assertEquals(Arrays.asList("关于软件", "关于我们"), names(a, 1));

		// a quick drag to the left over a channel goes to the next page
		ViewGroup group = pages(a);
		// x runs 260, 210, 160, 110, 60: a down at 260, moves at 50, 100, 150 and 200 ms, then a
		// lift at 40 after 220 ms, a 220 pixel drag to the left.
		for (int x = 260; x >= 60; x -= 50) {
			touch(group, 260 - x, x == 260 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, 130);
		}
		touch(group, 220, MotionEvent.ACTION_UP, 40, 130);
		TextView badge = (TextView) a.findViewById(R.id.pageinfo_num);
		// The badge number changes between 490 and 500 ms after the lift, while a single
		// Rotate3dAnimation runs on the badge background.
		idle(490);
		assertEquals("1", badge.getText().toString());
		idle(10);
		assertEquals("2", badge.getText().toString());
		List<Animation> turns = shadowOf(a.<View>findViewById(R.id.pageinfo_bg)).getAnimations();
		assertEquals(1, turns.size());
		assertTrue(turns.get(0) instanceof Rotate3dAnimation);
		idle(1000);
		// Once the scroll settles the group sits one page width, 320 pixels, along.
		assertEquals(320, group.getScrollX());
	}

	@Test
	public void swingModeByFingerHidesTappedChannelsForGoodAndBackLeavesIt() throws Exception {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		// A 1000 ms hold on a channel's text enters swing mode, showing the remove mark on every
		// channel, the second page's included.
		press(a, part(a, "线路列表", R.id.channel_item_txt), 1000);
		assertTrue(removeShown(a, "我的收藏"));
		assertTrue(removeShown(a, "关于我们"));
		// Back in swing mode leaves it and clears isFlipping without counting toward exit.
		back(a);
		assertFalse(removeShown(a, "关于我们"));
		assertFalse(MainActivity.isFlipping);
		// outside swing mode back only warns (a second press would exit)
		back(a);
		assertTrue(TestSupport.shows(a, "再次点击返回退出程序"));
		assertFalse(a.isFinishing());

		// Swing mode again: tapping 换乘查询's remove mark and 历史记录's text takes both off the grid and
		// starts no screen.
		press(a, part(a, "地图查询", R.id.channel_item_txt), 1000);
		press(a, part(a, "换乘查询", R.id.channel_item_remove), 0);
		press(a, part(a, "历史记录", R.id.channel_item_txt), 0);
		assertNull(shadowOf(a).getNextStartedActivity());
		// The eight channels left fit one page, so 关于软件 and 关于我们 move up onto it.
		assertEquals(Arrays.asList("我的收藏", "线路列表", "站点列表", "地图查询", "意见建议", "支持我们", "关于软件", "关于我们"),
				names(a, 0));
		// the rebuilt home stays in swing mode until a long press
		assertTrue(removeShown(a, "线路列表"));
		// A long press ends swing mode.
		press(a, part(a, "站点列表", R.id.channel_item_txt), 1000);
		assertFalse(MainActivity.isFlipping);
		assertFalse(removeShown(a, "站点列表"));

		// A fresh launch reads the saved list, so the removals persist: the same eight on a single
		// page.
		MainActivity again = launch();
		assertEquals(names(a, 0), names(again, 0));
		assertEquals(1, pages(again).getChildCount());
	}

	@Test
	public void dragByFingerInSwingModeSwapsTwoChannels() throws Exception {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		press(a, part(a, "我的收藏", R.id.channel_item_txt), 1000);
		View from = part(a, "站点列表", R.id.channel_item_img), to = part(a, "历史记录", R.id.channel_item_img);
		// a drag that the system cancels leaves no floating image behind
		touch(a, 0, MotionEvent.ACTION_DOWN, from);
		touch(a, 100, MotionEvent.ACTION_CANCEL, to);
		ShadowWindowManagerImpl windows = Shadow.extract(a.getSystemService(Context.WINDOW_SERVICE));
		assertFalse(windows.getViews().stream().anyMatch(v -> v instanceof ImageView));

		// A down on 站点列表 and a lift over 历史记录 swap the two; the saved list holds name,1 pairs in
		// grid order.
		touch(a, 0, MotionEvent.ACTION_DOWN, from);
		touch(a, 100, MotionEvent.ACTION_MOVE, to);
		touch(a, 200, MotionEvent.ACTION_UP, to);
		String saved = a.getSharedPreferences("p_channel", Context.MODE_PRIVATE).getString("p_channel_name", "");
		assertTrue(saved, saved.startsWith("我的收藏,1|线路列表,1|历史记录,1|换乘查询,1|地图查询,1|站点列表,1|"));

		idle(0); // the DATASETCHANGED broadcast
		List<String> swapped = Arrays.asList("我的收藏", "线路列表", "历史记录", "换乘查询", "地图查询", "站点列表", "意见建议", "支持我们");
		assertEquals(swapped, names(a, 0));
		// the rebuilt home stays in swing mode
		assertTrue(removeShown(a, "站点列表"));
		// A new launch shows the swapped order, read back from the preferences.
		assertEquals(swapped, names(launch(), 0));
	}

	@Test
	public void homeButtons() {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// One history row and one collect row, so the delete button has something to clear.
		db.execSQL("INSERT INTO history (name, flag, date) VALUES (?, ?, ?)", new Object[] { "1", 1, "2014-01-01" });
		db.execSQL("INSERT INTO collect (name, ename, waitname) VALUES (?, ?, ?)", new Object[] { "1", "火车站", "火车站" });

		// The delete button asks first; confirming empties both tables and dismisses the dialog.
		a.findViewById(R.id.main_dele).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "history"));
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "collect"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The settings button opens the about-software screen with showmsg set, which makes that
		// screen show its settings banner.
		a.findViewById(R.id.main_setting).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(AboutSoftActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("showmsg", false));

		// The add button only writes one OffersManager log line.
		a.findViewById(R.id.main_add).performClick();
		assertEquals(1, ShadowLog.getLogsForTag("OffersManager").size());
	}

	@Test
	public void eachChannelOpensItsScreen() {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		Object[][] channels = { { "我的收藏", CollectActivity.class }, { "线路列表", RouteActivity.class },
				{ "站点列表", StopActivity.class }, { "换乘查询", TransferActivity.class },
				{ "地图查询", BusLineSearchActivity.class }, { "历史记录", HistoryActivity.class },
				{ "关于软件", AboutSoftActivity.class }, { "关于我们", AboutActivity.class } };
		// Each channel's layout click must start its screen; getNextStartedActivity consumes every
		// intent, so a channel starting none fails on the null intent.
		for (Object[] c : channels) {
			item(a, (String) c[0]).findViewById(R.id.channel_item_layout).performClick();
			assertEquals(c[0].toString(), ((Class<?>) c[1]).getName(),
					shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}

		// The last two channels start no screen: one logs under OffersManager, the other under
		// FeedbackAgent.
		item(a, "支持我们").findViewById(R.id.channel_item_layout).performClick();
		assertEquals(1, ShadowLog.getLogsForTag("OffersManager").size());
		item(a, "意见建议").findViewById(R.id.channel_item_layout).performClick();
		assertEquals(1, ShadowLog.getLogsForTag("FeedbackAgent").size());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
