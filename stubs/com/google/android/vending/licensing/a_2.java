// Stand-in for the Play licensing library (not served): the callback that LicenseChecker calls when a licence is granted.
package com.google.android.vending.licensing;

public abstract class a_2
{

	public abstract void a(int reason);

}
