/*
 * Stand-in for the Baidu map SDK, which is not served: the map view. The map renderer is not
 * rebuilt; this is a plain FrameLayout that only holds the list of overlays put on it.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/** Redraws the overlays in the real SDK; nothing to draw here. */
	public void refresh() {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
	}
}
