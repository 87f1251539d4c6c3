/*
 * An Android service that cannot be bound, because onBind returns null.
 */
package com.valvalio.youxin.system;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class RtxService extends Service{
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
