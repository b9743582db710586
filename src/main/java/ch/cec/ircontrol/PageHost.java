package ch.cec.ircontrol;

import android.view.View;

import ch.cec.ircontrol.core.ControlParser;

public interface PageHost {

	View getView();

	void setClickListener(View.OnClickListener clicklistener);

	void setStatus(String status);

	boolean hasFeature(String feature);

	ControlParser getPage();

}
