// Stand-in for the offline map widget (com.ls.widgets.map.MapWidget), which cannot be had here. It
// draws the map folder's single picture, map.png, with the layers' objects at their map points,
// times the scale, less the scroll. A drag scrolls the map, a tap reports the touchable objects
// under it, zoomIn doubles the scale, and the first layout counts as the tiles having loaded.
package com.ls.widgets.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ls.widgets.map.config.GpsConfig;
import com.ls.widgets.map.config.MapConfig;
import com.ls.widgets.map.events.MapScrolledEvent;
import com.ls.widgets.map.events.MapTouchedEvent;
import com.ls.widgets.map.events.ObjectTouchEvent;
import com.ls.widgets.map.interfaces.MapEventsListener;
import com.ls.widgets.map.interfaces.OnMapScrollListener;
import com.ls.widgets.map.interfaces.OnMapTilesFinishedLoadingListener;
import com.ls.widgets.map.interfaces.OnMapTouchListener;
import com.ls.widgets.map.model.MapLayer;
import com.ls.widgets.map.model.MapObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class MapWidget extends View {

    private static final int[] STATE_TOUCHED = {android.R.attr.state_enabled, android.R.attr.state_selected};
    private static final int[] STATE_NORMAL = {android.R.attr.state_enabled};

    private final Bitmap map;
    private final MapConfig config = new MapConfig();
    private final GpsConfig gpsConfig = new GpsConfig();
    private final TreeMap<Long, MapLayer> layers = new TreeMap<Long, MapLayer>();
    private final List<MapEventsListener> eventsListeners = new ArrayList<MapEventsListener>();
    private final int touchSlop;
    private OnMapTouchListener touchListener;
    private OnMapScrollListener scrollListener;
    private OnMapTilesFinishedLoadingListener tilesListener;
    private boolean laidOut;
    private float scale = 1f;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapWidget(Activity activity, File mapFolder) {
        super(activity);
        map = BitmapFactory.decodeFile(new File(mapFolder, "map.png").getPath());
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    public MapConfig getConfig() {
        return config;
    }

    public GpsConfig getGpsConfig() {
        return gpsConfig;
    }

    /** The stand-in has no position source, so there is no position to show. */
    public void setShowMyPosition(boolean showMyPosition) {
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void setOnMapScrolledListener(OnMapScrollListener listener) {
        scrollListener = listener;
    }

    public void setOnMapTilesFinishLoadingListener(OnMapTilesFinishedLoadingListener listener) {
        tilesListener = listener;
    }

    public void addMapEventsListener(MapEventsListener listener) {
        eventsListeners.add(listener);
    }

    public MapLayer createLayer(long id) {
        MapLayer layer = new MapLayer(this);
        layers.put(id, layer);
        return layer;
    }

    public float getScale() {
        return scale;
    }

    /** Doubles the scale, keeping the map point at the centre of the view where it was. */
    public void zoomIn() {
        for (MapEventsListener listener : new ArrayList<MapEventsListener>(eventsListeners)) {
            listener.onPreZoomIn();
        }
        float centreX = (getScrollX() + getWidth() / 2f) / scale;
        float centreY = (getScrollY() + getHeight() / 2f) / scale;
        scale *= 2;
        scrollMapTo(new Point(Math.round(centreX), Math.round(centreY)));
        for (MapEventsListener listener : new ArrayList<MapEventsListener>(eventsListeners)) {
            listener.onPostZoomIn();
        }
    }

    /** Centres the view on the given map point, as far as the map's edges allow. */
    public void scrollMapTo(Point mapPoint) {
        scrollTo(Math.round(mapPoint.x * scale - getWidth() / 2f), Math.round(mapPoint.y * scale - getHeight() / 2f));
    }

    @Override
    public void scrollTo(int x, int y) {
        if (map != null) {
            x = Math.max(0, Math.min(x, Math.round(map.getWidth() * scale) - getWidth()));
            y = Math.max(0, Math.min(y, Math.round(map.getHeight() * scale) - getHeight()));
        }
        super.scrollTo(x, y);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!laidOut) {
            laidOut = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (tilesListener != null) {
                        tilesListener.onMapTilesFinishedLoading();
                    }
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (map != null) {
            canvas.drawBitmap(map, null, new RectF(0, 0, map.getWidth() * scale, map.getHeight() * scale), null);
        }
        for (MapLayer layer : layers.values()) {
            for (MapObject object : layer.getMapObjects()) {
                object.getDrawable().setBounds(object.getBounds(scale));
                object.getDrawable().draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    int oldX = getScrollX();
                    int oldY = getScrollY();
                    scrollBy(Math.round(lastX - event.getX()), Math.round(lastY - event.getY()));
                    lastX = event.getX();
                    lastY = event.getY();
                    if (scrollListener != null && (oldX != getScrollX() || oldY != getScrollY())) {
                        scrollListener.onScrolledEvent(this, new MapScrolledEvent(oldX - getScrollX(), oldY - getScrollY()));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    onTap(Math.round(event.getX()) + getScrollX(), Math.round(event.getY()) + getScrollY());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void onTap(int x, int y) {
        ArrayList<ObjectTouchEvent> touched = new ArrayList<ObjectTouchEvent>();
        for (MapLayer layer : layers.descendingMap().values()) {
            List<MapObject> objects = layer.getMapObjects();
            for (int i = objects.size() - 1; i >= 0; i--) {
                MapObject object = objects.get(i);
                boolean hit = object.isTouchable() && object.getBounds(scale).contains(x, y);
                object.getDrawable().setState(hit ? STATE_TOUCHED : STATE_NORMAL);
                if (hit) {
                    touched.add(new ObjectTouchEvent(object.getId()));
                }
            }
        }
        invalidate();
        if (touchListener != null) {
            touchListener.onTouch(this, new MapTouchedEvent(touched));
        }
    }
}
