package ch.cec.ircontrol.state;

import ch.cec.ircontrol.IRControlApplication;

public class AppState
{

	/** Forgets the loaded pages and devices, so the next start reads the files anew. */
	public static void reset()
	{IRControlApplication.getInstance().reset();}

}
