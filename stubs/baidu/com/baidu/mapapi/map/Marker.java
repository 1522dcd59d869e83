// Stand-in for the Baidu map SDK, which is not served: the type of an added marker (the project only declares a field of it).
package com.baidu.mapapi.map;

public class Marker {
}
