package cn.norlenor.android.http.api;

import cn.norlenor.android.vo.base.BaseVO;

import java.util.LinkedList;

/**
 * 接口数据回调,接口响应获取数据后，调用callback的方法接口返回数据。注意：返回的数据应该是vo列表，而非原始json数据
 * @className : ApiCallback
 */
public interface ApiCallback {

	/**
	 * list can be null, and msg can carry a data value.
	 */
	public void onSuccess(LinkedList<BaseVO> list, String msg);

	public void onError(int code, String msg);
	
}
