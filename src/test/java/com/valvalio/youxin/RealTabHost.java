package com.valvalio.youxin;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import android.widget.TabHost;

/**
 * Robolectric 自带的 TabHost 影子不把各页内容放进窗口 (视图不显示, post 不执行);
 * 这里换成空影子, 让真机的 TabHost 代码运行 (robolectric.properties 的 shadows).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
