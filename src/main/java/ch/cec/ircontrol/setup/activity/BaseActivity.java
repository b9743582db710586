/*
 * Activity base that, on creation, lets a subclass implementing PageLayout build its layout into a
 * fresh RelativeLayout; other subclasses get nothing.
 */
package ch.cec.ircontrol.setup.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import ch.cec.ircontrol.page.PageLayout;

public abstract class BaseActivity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (this instanceof PageLayout)
			((PageLayout) this).buildLayout(new RelativeLayout(this));
	}

}
