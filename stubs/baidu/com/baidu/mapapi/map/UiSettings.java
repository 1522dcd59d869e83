// Stand-in for the Baidu map SDK, which is not served: the stand-in map has no gestures, so the setting is only taken.
package com.baidu.mapapi.map;

public class UiSettings {

    public void setRotateGesturesEnabled(boolean enabled) {
    }
}
