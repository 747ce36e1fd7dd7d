/*
 * Starts a map manager with MAP_KEY and binds an MKSearch to it, with this activity as the
 * listener. Bus line searches for 郑州 are sent either from the search button or from the name
 * extra. The result comes back in onGetBusDetailResult, which replaces any earlier overlay with
 * the found route and sets the line's name as the title. The lifecycle methods pause, resume and
 * destroy the map view and the manager together.
 */
package com.lanritia.zzbusydt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.lanritia.zzbusydt.R;
import com.lanritia.zzbusydt.util.AppLogger;

/**
 * 地图查询: searches one bus line in 郑州 through the map SDK and draws its stations on the map
 * as a route overlay. The activity itself is the search listener. With the "name" extra the line
 * is searched at once.
 */
public class BusLineSearchActivity extends SherlockActivity implements MKSearchListener {

	// 百度地图key，占位，不随源码提供
	private static final String MAP_KEY = "YOUR_BAIDU_MAP_KEY";

	private BMapManager mapManager;
	private MKSearch mkSearch;
	private MapView mapView;
	private EditText busline_name;
	private Button busline_search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 地图管理器须在MapView创建之前初始化
		mapManager = new BMapManager(getApplication());
		mapManager.init(MAP_KEY, new MyGeneralListener());
		mapManager.start();
		setContentView(R.layout.activity_buslinesearch);
		getSupportActionBar().setTitle("地图查询");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mapView = (MapView) findViewById(R.id.bmapView);
		busline_name = (EditText) findViewById(R.id.busline_name);
		busline_search = (Button) findViewById(R.id.busline_search);

		mkSearch = new MKSearch();
		// The search has to be bound to the started manager; its results arrive in this activity's
		// MKSearchListener methods, not as a return value.
		mkSearch.init(mapManager, this);

		busline_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search(busline_name.getText().toString());
			}
		});

		// 从线路详情等界面带来的线路名，直接查询
		String name = getIntent().getStringExtra("name");
		// Without the extra the field stays empty, and nothing is searched until the button is
		// pressed.
		if (name != null) {
			busline_name.setText(name);
			search(name);
		}
	}

	private void search(String name) {
		AppLogger.d("search " + name);
		mkSearch.busLineSearch("郑州", name);
	}

	@Override
	public void onGetBusDetailResult(MKBusLineResult result, int iError) {
		// A nonzero error code or a null result leaves the map as it was and only shows a toast.
		if (iError != 0 || result == null) {
			Toast.makeText(this, "未找到该线路", Toast.LENGTH_SHORT).show();
			return;
		}
		RouteOverlay routeOverlay = new RouteOverlay(this, mapView);
		routeOverlay.setData(result.getBusRoute());
		// Clearing first keeps exactly one route on the map, so a second search replaces the
		// first.
		mapView.getOverlays().clear();
		mapView.getOverlays().add(routeOverlay);
		mapView.refresh();
		getSupportActionBar().setTitle(result.getBusName());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		mapManager.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		mapManager.start();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mapView.destroy();
		mapManager.destroy();
		super.onDestroy();
	}
}
