/*
 * Shows an ImageView and starts an animation on it, or clears the animation and hides the view
 * with GONE. A null view is ignored.
 */
package com.valvalio.youxin.tools;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

public class RotateAnim {
	
	public static void startAnim(ImageView iv, Animation an) {
		if (iv != null) {
			// isShown() is also false when a parent is hidden, and in that case setting VISIBLE
			// does not make the view appear.
			if (iv.isShown() == false) {
				iv.setVisibility(View.VISIBLE);
			}
			if (an != null) {
				iv.startAnimation(an);
			}
		}
	}
	
	public static void stopAnim(ImageView iv) {
		if (iv != null) {
			iv.clearAnimation();
			if (iv.isShown()) {
				iv.setVisibility(View.GONE);
			}
		}
	}
}
