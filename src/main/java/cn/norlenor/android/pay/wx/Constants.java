package cn.norlenor.android.pay.wx;

/**
 * 微信支付常量
 */
public class Constants {

	/** 微信开放平台的AppID */
	public static String wxAppId = "";
	
}
