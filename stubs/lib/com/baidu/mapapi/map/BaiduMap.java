/*
 * Stand-in for the Baidu map SDK's BaiduMap: keeps the overlays, the one bubble (InfoWindow), the
 * click listeners and the map status (centre and zoom) that the app sets. A tap or long press
 * reaches the listeners through performClick and performLongClick, as a renderer would report a
 * touch at that point.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	private List<Overlay> mOverlays = new CopyOnWriteArrayList<Overlay>();
	private InfoWindow mInfoWindow = null;
	private MapStatus mMapStatus = new MapStatus(null, 12.0f);
	private OnMapClickListener mOnMapClickListener = null;
	private OnMarkerClickListener mOnMarkerClickListener = null;
	private OnMapLongClickListener mOnMapLongClickListener = null;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	/** Removes every overlay and the bubble. */
	public void clear() {
		mOverlays.clear();
		mInfoWindow = null;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlay.mBaiduMap = this;
		mOverlays.add(overlay);
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		mOverlays.remove(overlay);
	}

	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(mOverlays);
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		mInfoWindow = infoWindow;
	}

	public void hideInfoWindow() {
		mInfoWindow = null;
	}

	public InfoWindow getInfoWindow() {
		return mInfoWindow;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update == null)
			return;
		LatLng target = update.mTarget != null ? update.mTarget : mMapStatus.target;
		float zoom = Float.isNaN(update.mZoom) ? mMapStatus.zoom : update.mZoom;
		mMapStatus = new MapStatus(target, zoom);
	}

	public MapStatus getMapStatus() {
		return mMapStatus;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mOnMapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mOnMapLongClickListener = listener;
	}

	/**
	 * A tap at the point: the topmost marker standing there gets it, else the map.
	 */
	public void performClick(LatLng point) {
		for (int i = mOverlays.size() - 1; i >= 0; i--) {
			Overlay overlay = mOverlays.get(i);
			if (overlay instanceof Marker && mOnMarkerClickListener != null) {
				LatLng position = ((Marker) overlay).getPosition();
				if (position.latitude == point.latitude && position.longitude == point.longitude) {
					mOnMarkerClickListener.onMarkerClick((Marker) overlay);
					return;
				}
			}
		}
		if (mOnMapClickListener != null)
			mOnMapClickListener.onMapClick(point);
	}

	public void performLongClick(LatLng point) {
		if (mOnMapLongClickListener != null)
			mOnMapLongClickListener.onMapLongClick(point);
	}
}
