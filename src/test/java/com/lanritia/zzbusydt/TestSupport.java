/*
 * Gathers the steps the Robolectric tests share: polling the main looper until a condition holds,
 * running the first-install data load to its end, tapping an options item by title, reading a list
 * row's texts, searching the view tree for shown text, and starting the bus server. waitFor is the
 * base the others lean on, since the app's background work only reaches the test by posting to the
 * main looper. startServer sets a system property that stays set for the rest of the run, so its
 * caller stops the server and clears the property afterward.
 */
package com.lanritia.zzbusydt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.lanritia.zzbusydt.database.DatabaseHelper;
import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import busserver.BusServer;

/** Shared steps of the tests: waiting on the app's threads, the first data load, the bus server. */
public class TestSupport {

	/** Runs the main looper until the condition holds (the app's threads post to it). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// A 20 second deadline: each pass advances the looper's clock by 50 ms and then sleeps 10
		// ms of real time so worker threads can progress, and a condition that never holds fails
		// with "timed out" instead of hanging.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
	}

	/** Opens the database as the app does on a fresh install and waits for the "over" broadcast. */
	public static void loadData() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A one-element array, because the anonymous receiver may only capture effectively final
		// locals yet must write the flag.
		final boolean[] over = new boolean[1];
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Stores the extra rather than setting true, so a later broadcast carrying
				// over=false would clear the flag again.
				over[0] = intent.getBooleanExtra("over", false);
			}
		};
		// Registered before the helper opens the database, so a broadcast sent during the load
		// cannot be missed.
		app.registerReceiver(receiver, new IntentFilter("android.intent.action.DATA_RECEIVER"));
		DatabaseHelper helper = new DatabaseHelper(app);
		// Opening the database starts the load; over arrives later by broadcast, hence the wait
		// before unregistering and closing.
		helper.getWritableDatabase();
		waitFor(() -> over[0]);
		app.unregisterReceiver(receiver);
		helper.close();
	}

	/**
	 * Taps the options item with this title the way the platform does: the activity fills the
	 * window's menu (ActionBarSherlock passes it on to the screen's own menu), then gets the tap.
	 */
	public static void clickMenu(Activity activity, String title) {
		// A fresh RoboMenu on each call, so items from an earlier call never linger; the first
		// item whose title matches is the one tapped.
		Menu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.equals(String.valueOf(item.getTitle()))) {
				activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/** The texts of these views of a list row, joined by spaces. */
	public static String row(ListView list, int position, int... ids) {
		// A new row view is built for each call because no recycled view is passed; every id must
		// name a TextView or the cast fails.
		View row = list.getAdapter().getView(position, null, list);
		String s = "";
		for (int id : ids) {
			s += ((TextView) row.findViewById(id)).getText() + " ";
		}
		// trim drops the trailing space left after the last text.
		return s.trim();
	}

	/** Whether a text view showing this text is on the activity's screen (e.g. an AppMsg banner). */
	public static boolean shows(Activity activity, String text) {
		// Idling first lets posted work, such as a banner being attached, reach the view tree
		// before it is searched.
		shadowOf(Looper.getMainLooper()).idle();
		return shows(activity.getWindow().getDecorView(), text);
	}

	/**
	 * Depth-first walk; a TextView counts only when isShown, meaning it and all its ancestors are
	 * visible and attached, and a substring match is enough.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Starts the replacement bus server on a free port and points the app's server setting at it. */
	public static HttpServer startServer() throws Exception {
		// Port 0 lets the system pick a free port; the real port is read back from the bound
		// address to build the property.
		HttpServer server = BusServer.start(0, "src/main/assets/zzbus.json");
		System.setProperty("zzbus.server", "http://127.0.0.1:" + server.getAddress().getPort());
		return server;
	}
}
