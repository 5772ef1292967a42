package com.torlevel.androidtools.util;

/**
 * 支付结果通知：游戏实现此接口，并在 globe_config.xml 的 notify 节点中配置实现类的全名
 */
public interface PayNotify {
	/**
	 * @param state 支付结果，"1" 成功
	 * @param subject 商品名
	 * @param price 金额（分）
	 */
	void notify(String state, String subject, String price);
}
