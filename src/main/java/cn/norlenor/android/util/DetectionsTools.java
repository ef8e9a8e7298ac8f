/*
 * Holds a map of DetectionVO objects keyed by integer id and looks one up by id. It also logs a
 * nested dump of a list of detections: each detection, then its surfaces with each surface's
 * string-keyed points, then its function strings, one log line per item.
 */
package cn.norlenor.android.util;

import android.util.Log;

import cn.norlenor.android.vo.DetectionVO;
import cn.norlenor.android.vo.PointVO;
import cn.norlenor.android.vo.SurfaceVO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map.Entry;

public class DetectionsTools {
	private static final String TAG = "DetectionsTools";

	/**
	 * Starts null and is filled only by the private setter or by direct assignment, so
	 * getDetectionVOById needs it set first.
	 */
	public HashMap<Integer, DetectionVO> detectionList;

	/**
	 * 取得问题
	 * 
	 * @return
	 */
	public HashMap<Integer, DetectionVO> getDetectionList() {
		return detectionList;
	}

	/**
	 * 设置问题
	 * 
	 * @param oDetectionList
	 */
	private void setDetectionList(HashMap<Integer, DetectionVO> oDetectionList) {
		detectionList = oDetectionList;
	}

	public DetectionVO getDetectionVOById(int id) {
			Log.e(TAG,"*** siDetecotionList has key: " + detectionList.containsKey(id));
			// containsKey guards the get, so an absent id returns null; an id mapped to null also
			// returns null.
			return (detectionList.containsKey(id)) ? detectionList.get(id) : null;
	}
	
	/**
	 * Walks the list passed in, not the detectionList field; for each detection, surfaces and
	 * points are logged before its functions.
	 */
	public void debugDetectionData(LinkedList<DetectionVO> oDetectionList){	
		for (Iterator<DetectionVO> iterator = oDetectionList.iterator(); iterator.hasNext();) {
			DetectionVO oDetectionVO = iterator.next();
			Log.e(TAG,oDetectionVO.debug());
			
			LinkedList<SurfaceVO> oSurfaceList = oDetectionVO.getSurfaceList();
			for (Iterator<SurfaceVO> iterator2 = oSurfaceList.iterator(); iterator2.hasNext();) {
				SurfaceVO oSurfaceVO = iterator2.next();
				Log.e(TAG,"[Surface]"+oSurfaceVO.debug());
                
				HashMap<String,PointVO> oPointHm = oSurfaceVO.getPointsHm();				
				for (Iterator<Entry<String, PointVO>> iterator3 = oPointHm.entrySet().iterator(); iterator3.hasNext();) {
					Entry<String, PointVO> oPointEntry = iterator3.next();
					// Each point line carries its map key in brackets, e.g. "[Point] [k]" followed
					// by the point's debug text; HashMap gives no fixed key order.
					Log.e(TAG,"[Point] ["+oPointEntry.getKey()+"]"+oPointEntry.getValue().debug());
				}						
				
			}
			
			LinkedList<String> oFuncList = oDetectionVO.getFuncList();				
			for (Iterator<String> iterator4 = oFuncList.iterator(); iterator4.hasNext();) {
				String oFunc = iterator4.next();
				Log.e(TAG,"[Func]"+oFunc);
			}			
		}			
	}

}
