// Stand-in for the Baidu map SDK: receives offline map events (for TYPE_DOWNLOAD_UPDATE, state is the cityID).
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {
	void onGetOfflineMapState(int type, int state);
}
