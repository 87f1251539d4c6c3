package com.valvalio.youxin.logic;

/**
 * 回调抽象类
 */
public abstract class AbsCallback {

	/**
	 * 获取结果
	 * @param result 
	 * @param data 
	 */
	protected abstract void onResult(int result,Object data);
}
