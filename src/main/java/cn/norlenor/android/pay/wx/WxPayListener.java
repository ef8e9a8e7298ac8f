package cn.norlenor.android.pay.wx;

/**
 * 微信支付结果监听类
 */
public interface WxPayListener {
	
	/**
	 * 微信支付完成
	 * 
	 * @param code 支付完成代码
	 */
	public void wxPayFinished(int code);

}
