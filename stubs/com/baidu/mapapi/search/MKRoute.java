/*
 * Stand-in for the Baidu map SDK, which is not served: a route (the real one holds map points for
 * the renderer, which is not rebuilt).
 */
package com.baidu.mapapi.search;

public class MKRoute {
}
