package com.valvalio.youxin.widget.pullretofreshlistview;

/**
 * 头部/底部提示文字的设置
 */
public interface ILoadingLayout {

	void setPullLabel(CharSequence label);

	void setReleaseLabel(CharSequence label);

	void setRefreshingLabel(CharSequence label);
}
