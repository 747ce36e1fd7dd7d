/*
 * Opens the line search map with a line name as route detail sends it, in a run where the map key
 * is refused. It expects the refusal toast, the name copied into the search field, a not-found
 * toast and no overlays on the map.
 */
package com.lanritia.zzbusydt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.lanritia.zzbusydt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BusLineSearchActivityTest {

	@Test
	public void refusedKeyAndLineFromRouteDetailFindsNothing() {
		Intent intent = new Intent().putExtra("name", "1");
		BusLineSearchActivity activity = Robolectric.buildActivity(BusLineSearchActivity.class, intent).setup().get();
		assertTrue(ShadowToast.showedToast("您无授权"));
		assertEquals("1", ((TextView) activity.findViewById(R.id.busline_name)).getText().toString());
		assertTrue(ShadowToast.showedToast("未找到该线路"));
		assertTrue(((MapView) activity.findViewById(R.id.bmapView)).getOverlays().isEmpty());
	}

}
