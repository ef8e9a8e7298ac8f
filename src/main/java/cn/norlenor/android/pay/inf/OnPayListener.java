package cn.norlenor.android.pay.inf;

/**
 * 支付过程监听类
 */
public interface OnPayListener {

	/**
	 * 开始支付
	 */
	public void onPayStart();

	/**
	 * 等待支付结果
	 */
	public void onPayWaiting();

	/**
	 * 支付成功
	 */
	public void onPaySuccess();

	/**
	 * 支付错误
	 * 
	 * @param status
	 *          状态信息
	 * @param code
	 *          错误代码
	 * @param cause
	 *          错误对象
	 */
	public void onPayError(String status, String code, Throwable cause);

}
