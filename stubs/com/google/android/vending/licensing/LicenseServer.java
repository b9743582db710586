// Stand-in for the Play licensing server (not served): every check is answered NOT_LICENSED.
package com.google.android.vending.licensing;

public class LicenseServer
{

	public static final int NOT_LICENSED = 0x0231;

	public interface Callback
	{
		void allow(int reason);

		void dontAllow(int reason);
	}


	public void checkAccess(String packageName, Callback callback)
	{callback.dontAllow(NOT_LICENSED);}

}
