// Stand-in for Baidu's map SDK (not served by any registry): transit routes are not searched here.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
