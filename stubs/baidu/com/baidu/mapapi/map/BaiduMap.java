// Stand-in for the Baidu map SDK, which is not served: keeps the overlays added and has its MapView draw them.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();

    BaiduMap(MapView view) {
        this.view = view;
    }

    /**
     * Ignored in this stub, whereas Baidu's map applies the update.
     */
    public void setMapStatus(MapStatusUpdate update) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
        view.postInvalidate();
    }
}
