package com.lanritia.zzbusydt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKRoute;
import com.lanritia.zzbusydt.R;

import java.util.Arrays;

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

	@Test
	public void busLineResultDrawsRouteAndShowsName() {
		BusLineSearchActivity activity = Robolectric.setupActivity(BusLineSearchActivity.class);
		MKRoute route = new MKRoute(Arrays.asList("火车站", "二七广场", "花园路农业路"));
		activity.onGetBusDetailResult(new MKBusLineResult("1路", route), 0);
		MapView map = (MapView) activity.findViewById(R.id.bmapView);
		assertEquals(1, map.getOverlays().size());
		assertSame(route, ((RouteOverlay) map.getOverlays().get(0)).getData());
		assertEquals("1路", activity.getSupportActionBar().getTitle());
	}
}
