/*
 * Keeps only a running flag, guarded by the class lock: start sets it and logs, stop logs only
 * when it was set and then clears it, so repeated stops log once.
 */
package ch.cec.ircontrol.macro;

import android.content.Context;

import ch.cec.ircontrol.core.LogLevel;
import ch.cec.ircontrol.core.Logger;

public class ScheduleManager
{

	private static boolean running;


	public static synchronized void start(Context context, int delay)
	{
		running = true;
		Logger.debug("Schedule manager started", LogLevel.APPLICATION);
	}


	public static synchronized void stop()
	{
		if (running)
			Logger.debug("Schedule manager stopped", LogLevel.APPLICATION);
		running = false;
	}

}
