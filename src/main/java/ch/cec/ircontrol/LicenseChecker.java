/*
 * Starts a licence check for this package and passes the grant reason to the callback once both
 * the grant and the callback have arrived, in either order. allow and setCallback are
 * synchronized, so notifyGranted sees both fields together. A refusal is only logged.
 */
package ch.cec.ircontrol;

import com.google.android.vending.licensing.LicenseServer;
import com.google.android.vending.licensing.a_2;

import ch.cec.ircontrol.core.LogLevel;
import ch.cec.ircontrol.core.Logger;

public class LicenseChecker implements LicenseServer.Callback
{

	private a_2 callback;
	/**
	 * Stays null until allow is called.
	 */
	private Integer grantReason;


	public void start()
	{new LicenseServer().checkAccess(IRControlApplication.getInstance().getPackageName(), this);}


	public synchronized void setCallback(a_2 callback)
	{
		this.callback = callback;
		notifyGranted();
	}


	@Override
	public synchronized void allow(int reason)
	{
		grantReason = reason;
		notifyGranted();
	}


	@Override
	public void dontAllow(int reason)
	{Logger.warn("Licence check refused (reason "+ reason+ ")", LogLevel.CORE);}


	private void notifyGranted()
	{
		if (callback != null && grantReason != null)
			callback.a(grantReason);
	}

}
