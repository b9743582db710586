/*
 * Bare service whose onBind returns null, so it offers no binding interface.
 */
package ch.cec.ircontrol.homewidget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class RemoteViewService extends Service
{

	@Override
	public IBinder onBind(Intent intent)
	{return null;}

}
