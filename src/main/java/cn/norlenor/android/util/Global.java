/*
 * Shared constants: integer order status codes from 0 to 5, a map from product parameter keys to
 * their Chinese display labels, and an array of product function labels.
 */
package cn.norlenor.android.util;

import java.util.LinkedHashMap;

public class Global {
	// 订单状态
	// 未支付
	public static final int ORDER_STATUS_NO_PAY = 0;
	// 支付中
	public static final int ORDER_STATUS_PAYING = 1;
	// 未发货
	public static final int ORDER_STATUS_UNDELIVER = 2;
	// 发货中
	public static final int ORDER_STATUS_DELIVER = 3;
	// 完成
	public static final int ORDER_STATUS_FINISHED = 4;
	// 已取消
	public static final int ORDER_STATUS_CANCEL = 5;

	// 商品的参数名称
	@SuppressWarnings("serial")
	public static final LinkedHashMap<String, String> PRODUCT_DETAIL_PARAMS = new LinkedHashMap<String, String>() {
		{
			// LinkedHashMap keeps insertion order, so iterating this map yields the entries in the
			// order of these put calls, with type first and other last.
			put("type", "类型");
			put("capacity", "容量");
			put("version", "版本");
			put("color", "颜色");
			put("new_pct", "成色");
			put("net", "网络");
			put("chip", "芯片信息");
			put("display_size", "屏幕尺寸");
			put("display_resolution", "分辨率");
			put("weight", "机身重量");
			put("size", "尺寸");
			put("camera", "后置摄像头");
			put("camera_front", "前置摄像头");
			put("bluetooth", "蓝牙");
			put("other", "其它");
		}
	};

	// 商品的功能选项
	public static final String[] PRODUCT_FUNCTIONS = new String[] { "电源键",
			"音量键", "电池", "触摸", "屏幕", "照相机", "蓝牙功能", "WIFI功能", "光线感应" };

}
