/*
 * Shows a path's map in a map widget, puts one tappable icon on it for each dot the application
 * returns for the park, path and season given in the launching intent, and reacts to taps on those
 * icons. onCreate reads the extras and builds the widget from a file named after the path and
 * display language. It then fills one layer, and m_mapObjectData under the same ids, so the touch
 * handler can find each dot's tooltip and map position. A tap shows a popup near the dot or opens
 * the point-of-interest detail screen, depending on the isMobile extra. Zoom and scroll callbacks
 * hide or move the popup, and the first zoom-in pans to the map origin.
 */
package com.melsavia.parcparcours.activities;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ls.widgets.map.MapWidget;
import com.ls.widgets.map.events.MapScrolledEvent;
import com.ls.widgets.map.events.MapTouchedEvent;
import com.ls.widgets.map.events.ObjectTouchEvent;
import com.ls.widgets.map.interfaces.MapEventsListener;
import com.ls.widgets.map.interfaces.OnMapScrollListener;
import com.ls.widgets.map.interfaces.OnMapTilesFinishedLoadingListener;
import com.ls.widgets.map.interfaces.OnMapTouchListener;
import com.ls.widgets.map.model.MapLayer;
import com.ls.widgets.map.model.MapObject;
import com.dralanor.coffeeshop.crema.util.StringUtil;
import com.melsavia.parcparcours.R;
import com.melsavia.parcparcours.model.ParcParcoursApplication;
import com.melsavia.parcparcours.view.MapPopupView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PathMapActivity extends BaseActivity implements OnMapTouchListener, OnMapScrollListener, MapEventsListener {
	private MapLayer 						m_layer = null;
	private MapObject 						m_mapObject = null;
	private MapWidget						m_mapWidget = null;	
	/**
	 * True until the first completed zoom-in has scrolled the map to the origin; onCreate sets it
	 * and onPostZoomIn clears it.
	 */
	private boolean							setInitialPosition;
	private String parkId;
	private String pathId;
	private String seasonKey;
	/**
	 * Tooltip text and map coordinates of each dot, keyed by the same id given to its MapObject
	 * (dot index plus one).
	 */
	private Map<Long,MapObjectData>         m_mapObjectData = null;
	private MapPopupView					m_mapPopupView = null;


    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setInitialPosition = true;
		m_mapObjectData = new HashMap<Long,MapObjectData>();
		((ParcParcoursApplication)getApplication()).updateDisplayLanguage();
		setContentView(R.layout.pathmap);



        Bundle extras = getIntent().getExtras();
        parkId = extras.getString("parkId");
        pathId = extras.getString("pathId");
        seasonKey = extras.getString("seasonKey");

        Button helpButton = (Button) findViewById(R.id.HelpButton);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PathMapActivity.this, Help.class);
                startActivity(i);
            }
        });

		// Map tiles come from a file named by the path id and the display language joined by a
		// dash; the language is updated just above, so the name uses the current setting.
		File mapFiles = ParcParcoursApplication.getAppContext().getFileSystem().openFile(pathId + "-" + ParcParcoursApplication.getAppContext().getDisplayLanguage());


        m_mapWidget = new MapWidget(this, mapFiles);
		m_mapWidget.getConfig().getGraphicsConfig().setDotPointerDrawableId(R.drawable.current_position_icon);

		m_mapWidget.setOnMapTouchListener(this);
		m_mapWidget.setOnMapScrolledListener(this);
		m_mapWidget.addMapEventsListener(this);

		// The own-position pointer is shown only on a calibrated map; onPause and onResume switch
		// it off and on under the same check.
		if (m_mapWidget.getGpsConfig().isMapCalibrated())
			m_mapWidget.setShowMyPosition(true);

        ViewGroup layout = (ViewGroup)findViewById(R.id.mainLayout);
        layout.addView(m_mapWidget);

        m_layer = m_mapWidget.createLayer(0);

        m_mapPopupView = new MapPopupView(this, layout);


		JSONArray dots = ((ParcParcoursApplication) getApplication()).getMapDots(parkId, pathId, seasonKey);
		// A park config that can't be read gives no dots.
		for (int i = 0; dots != null && i < dots.length() ; i++) {
			JSONObject dot = dots.optJSONObject(i);
			int x = 0;
			int y = 0;
			String title = "";
			try {
				// If x or y is missing the catch prints the error, any coordinate not yet read
				// stays 0, and the dot is still added at that position.
				x = dot.getInt("x");
				y = dot.getInt("y");

				// details may be an array, whose localized names are joined with " / " (entries A
				// and B give "A / B"), or a single object giving one name.
				JSONArray details = dot.optJSONArray("details");
				if (details != null) {
					List<String> titles =  new ArrayList<String>();
					for (int j = 0; j < details.length(); j++) {
						titles.add(getTitleFromDetail(details.getJSONObject(j)));
					}
					title = StringUtil.join(titles, " / ");
				} else {
					JSONObject detail = dot.optJSONObject("details");
					if (detail != null) {
						title = getTitleFromDetail(detail);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Ids start at 1, so the dot at index 2 gets id 3; startPoiActivity later passes this
			// id on as poiId.
			long objId = i + 1;
			Drawable icon = getResources().getDrawable(R.drawable.statelist);
            MapObject object = new MapObject(objId, icon,
                    new Point(x, y),
                    new Point(icon.getIntrinsicWidth() / 2, icon.getIntrinsicHeight() / 2),
                    true, true);

            MapObjectData data = new MapObjectData();
            data.tooltip = title;
			data.x = x;
			data.y = y;
            m_mapObjectData.put(objId, data);

            m_layer.addMapObject(object);

		}

		final Point mapOrigin = getMapOrigin();
		if (mapOrigin != null) {
			// The zoom and pan wait until the tiles have loaded; the listener then removes itself,
			// so it acts only once.
			m_mapWidget.setOnMapTilesFinishLoadingListener(new OnMapTilesFinishedLoadingListener() {
				@Override
				public void onMapTilesFinishedLoading() {
					final Point mapOrigin = getMapOrigin();
					/* once the tiles are loaded, zoom in one step and pan to the map origin */
					m_mapWidget.zoomIn();
					m_mapWidget.scrollMapTo(mapOrigin);
					m_mapWidget.setOnMapTilesFinishLoadingListener(null);
				}
			});
		} else {
			Log.e("PathMapActivity", "Map origin has not been set for this map, cancelling the zoom&pan");
		}

    }


	@Override
	public void onTouch(MapWidget v, MapTouchedEvent event) {
        // When several objects are touched only the first is used; a touch on empty map hides the
        // popup.
        ArrayList<ObjectTouchEvent> touchedObjs = event.getTouchedObjectIds();
        if (touchedObjs.size() > 0) {
            ObjectTouchEvent objectTouchEvent = event.getTouchedObjectIds().get(0);
            Long dotId = (Long) objectTouchEvent.getObjectId();

            m_mapObject = m_layer.getMapObject(dotId);
            // The touched dot is kept in m_mapObject so onStop can reset its icon state.
            m_layer.invalidateDrawable(m_mapObject.getDrawable());

            if (!isMobile()) {
                MapObjectData data = m_mapObjectData.get(dotId);

                int x = xToScreenCoords(data.x);
                // The popup anchor is 20 map units above the dot, scaled and offset by the scroll:
                // with scale 2 and scrollY 100, a dot at y 120 gives 100 * 2 - 100 = 100 px.
                int y = yToScreenCoords(data.y - 20);

                openTooltip(dotId, data.tooltip, x, y);
			} else {
                this.startPoiActivity(dotId);
            }
        } else {
            m_mapPopupView.hide();
        }
    }

    /**
     * A missing extra counts as false, which selects tooltip mode.
     */
    private boolean isMobile() {
        return getIntent().getBooleanExtra("isMobile", false);
    }


	/**
	 * Hides any open popup first so only one shows; a click on it opens the detail screen in
	 * mobile mode and otherwise just hides it.
	 */
	private void openTooltip(final Long dotId, String text, int x, int y) {
        m_mapPopupView.hide();
        m_mapPopupView.show(text, x, y);
        m_mapPopupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMobile()) {
                    startPoiActivity(dotId);
                } else {
                    m_mapPopupView.hide();
                }
            }
        });

	}

    /**
     * Passes park, path and season along with the dot id and the URL the application gives for
     * that dot, so the detail screen has the same context.
     */
    private void startPoiActivity(Long dotId) {
        Intent i = new Intent(this, POIDetail.class);
        String poiUrl = ((ParcParcoursApplication) getApplication()).getPOIURL(parkId, pathId,  dotId);

        i.putExtra("parkId", parkId);
        i.putExtra("poiUrl", poiUrl);
        i.putExtra("pathId", pathId);
        i.putExtra("poiId", dotId.toString());
        i.putExtra("seasonKey", seasonKey);
        startActivity(i);
    }



	@Override
	protected void onPause() {
		super.onPause();

		if (m_mapWidget.getGpsConfig().isMapCalibrated()) {
			m_mapWidget.setShowMyPosition(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (m_mapWidget.getGpsConfig().isMapCalibrated()) {
			m_mapWidget.setShowMyPosition(true);
		}
	}

    @Override
	protected void onStop() {
		super.onStop();

		// reset icon to original state
		try {
			// Puts the last touched icon back to the plain enabled state; the catch also covers
			// the case where no dot was touched and m_mapObject is still null.
			m_mapObject.getDrawable().setState(new int[] {android.R.attr.state_enabled});
			m_layer.invalidateDrawable(m_mapObject.getDrawable());
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}

	@Override
	public void onPreZoomIn() {
		if (m_mapPopupView != null) {
			m_mapPopupView.hide();
		}
	}

	@Override
	public void onPostZoomIn() {
		// Only the first completed zoom-in pans to the origin, whatever caused the zoom.
		if (setInitialPosition) {
			m_mapWidget.scrollMapTo(getMapOrigin());
			setInitialPosition = false;
		}
	}

	@Override
	public void onPreZoomOut() {
		if (m_mapPopupView != null) {
			m_mapPopupView.hide();
		}
	}

	@Override
	public void onPostZoomOut() {
	}

	private Point getMapOrigin() {
		ParcParcoursApplication application = (ParcParcoursApplication)getApplication();
		return application.getMapOrigin(parkId, pathId, seasonKey);
	}
	
	/**
	 * Scales the map coordinate and subtracts the horizontal scroll: 100 at scale 1.5 with scrollX
	 * 30 gives 120.
	 */
	private int xToScreenCoords(int mapCoord) {
		return (int)(mapCoord * m_mapWidget.getScale() - m_mapWidget.getScrollX());
	}

	private int yToScreenCoords(int mapCoord) {
		return (int)(mapCoord * m_mapWidget.getScale() - m_mapWidget.getScrollY());
	}


	@Override
	public void onScrolledEvent(MapWidget mapWidget, MapScrolledEvent event) {
		int dx = event.getDX();
		int dy = event.getDY();

		// The popup moves by the same delta as the map so it stays over its dot.
		if (m_mapPopupView != null && m_mapPopupView.isVisible()) {
			m_mapPopupView.moveBy(dx, dy);
		}
	}

	/**
	 * Reads "nom" from the sub-object keyed by the current display language; a missing language or
	 * name throws JSONException, which the caller's catch handles.
	 */
	private String getTitleFromDetail(JSONObject detail) throws JSONException {
		return detail.getJSONObject(
				((ParcParcoursApplication)getApplication()).getDisplayLanguage())
				.getString("nom");
	}





	/**
	 * Per-dot data the layer does not hold: tooltip text and the dot's map coordinates.
	 */
	private static class MapObjectData {
		public String tooltip;
		public int x;
		public int y;
	}

}
