/*
 * Adds slide animations when an activity finishes and when it starts another, so subclasses get
 * them by inheriting instead of calling overridePendingTransition themselves.
 */
package com.valvalio.youxin.activity;

import android.app.Activity;
import android.content.Intent;

import com.valvalio.youxin.R;

public class BaseActivity extends Activity {
	@Override
	public void finish() {
		super.finish();
		// Called after super.finish(), with no enter animation, so the leaving screen slides out
		// to the right.
		overridePendingTransition(0, R.anim.anim_activity_slide_out_right);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.anim_activity_slide_in_right,
				R.anim.anim_activity_hold);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.anim_activity_slide_in_right, R.anim.anim_activity_hold);
	}
}
