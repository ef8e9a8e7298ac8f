package cn.norlenor.android.pay.inf;

/**
 * 支付相关信息
 */
public interface IPayStatus {

	/** 验证支付相关参数错误 */
	public static final int PAY_STATUS_PARAMS_ERROR = 100400;
	/** 签名验证错误 */
	public static final int PAY_STATUS_SIGN_ERROR   = 100401;
	
}
