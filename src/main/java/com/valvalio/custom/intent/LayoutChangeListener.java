package com.valvalio.custom.intent;

/**
 * Callbacks for switching between pages identified by int layout ids.
 */
public interface LayoutChangeListener {
	/**
	 * 请求页面切换
	 * @param nextLayout:目标页
	 */
	public abstract void mount(int nextLayout);

	/**
	 * 执行页面切换
	 * @param prevLayout:原页
	 * @param nextLayout:目标页
	 */
	public abstract void doChange(int prevLayout, int nextLayout);

	/**
	 * 卸载原页
	 * @param prevLayout:原页
	 */
	public abstract void unMount(int prevLayout);
}
