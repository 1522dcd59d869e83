// Stand-in for the Baidu map SDK, which is not served: no tiles; draws the added polylines and markers
// on a plain background, fitted to the view's bounds (north up).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double minLat, minLng, scale, cos;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFEDEAE2);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Empty here, like onPause and onDestroy, so these calls have no effect. In the Baidu map SDK
     * they resume, pause and release the map's rendering with the activity's lifecycle.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<LatLng> all = new ArrayList<LatLng>();
        for (OverlayOptions o : map.overlays) {
            if (o instanceof PolylineOptions && ((PolylineOptions) o).points != null) {
                all.addAll(((PolylineOptions) o).points);
            } else if (o instanceof MarkerOptions && ((MarkerOptions) o).position != null) {
                all.add(((MarkerOptions) o).position);
            }
        }
        if (all.isEmpty()) {
            return;
        }
        fit(all);
        for (OverlayOptions o : map.overlays) {
            if (o instanceof PolylineOptions && ((PolylineOptions) o).points != null) {
                PolylineOptions line = (PolylineOptions) o;
                Path path = new Path();
                for (int i = 0; i < line.points.size(); i++) {
                    LatLng p = line.points.get(i);
                    if (i == 0) {
                        path.moveTo(x(p), y(p));
                    } else {
                        path.lineTo(x(p), y(p));
                    }
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(line.width);
                paint.setColor(line.color);
                canvas.drawPath(path, paint);
            } else if (o instanceof MarkerOptions && ((MarkerOptions) o).position != null) {
                MarkerOptions marker = (MarkerOptions) o;
                Bitmap icon = marker.icon == null ? null : BitmapFactory.decodeResource(getResources(), marker.icon.resId);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFF1E6FD9);
                paint.setAlpha((int) (marker.alpha * 255));
                if (icon != null) {
                    canvas.drawBitmap(icon, x(marker.position) - icon.getWidth() / 2f, y(marker.position) - icon.getHeight(), paint);
                } else {
                    canvas.drawCircle(x(marker.position), y(marker.position), 12, paint);
                }
                paint.setAlpha(255);
            }
        }
    }

    private void fit(List<LatLng> points) {
        double maxLat = -90, maxLng = -180;
        minLat = 90;
        minLng = 180;
        for (LatLng p : points) {
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLng = Math.min(minLng, p.longitude);
            maxLng = Math.max(maxLng, p.longitude);
        }
        cos = Math.cos(Math.toRadians((minLat + maxLat) / 2));
        double spanX = Math.max((maxLng - minLng) * cos, 1e-9), spanY = Math.max(maxLat - minLat, 1e-9);
        int pad = 40;
        scale = Math.min((getWidth() - 2 * pad) / spanX, (getHeight() - 2 * pad) / spanY);
        // centre the drawing in the view
        minLng -= ((getWidth() / scale) - spanX) / 2 / cos;
        minLat -= ((getHeight() / scale) - spanY) / 2;
    }

    private float x(LatLng p) {
        return (float) ((p.longitude - minLng) * cos * scale);
    }

    private float y(LatLng p) {
        return (float) (getHeight() - (p.latitude - minLat) * scale);
    }
}
