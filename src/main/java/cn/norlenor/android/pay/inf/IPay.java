package cn.norlenor.android.pay.inf;

/**
 * 支付接口
 */
public interface IPay {
	/**
	 * 支付接口
	 * 
	 * @param oParams 调用支付的参数
	 * @param oAmount 调用支付的金额
	 */
	public void onPay(String oParams, float oAmount);
}
