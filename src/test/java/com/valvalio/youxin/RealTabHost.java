package com.valvalio.youxin;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import android.widget.TabHost;

/**
 * Robolectric 的 ShadowTabHost 从不把各页内容放进 tabcontent, 页内视图的 post 永不执行.
 * 这里换成不改写任何方法的影子, 让 TabHost 和 TabSpec 按真机的代码运行 (robolectric.properties).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
