/*
 * Builds and rescales a page inside a RelativeLayout and accepts page listeners.
 */
package ch.cec.ircontrol.page;

import android.widget.RelativeLayout;

public interface PageLayout
{

	void buildLayout(RelativeLayout gridLayout);

	void scaleLayout(RelativeLayout gridLayout, int h);

	void addPageListener(PageListener listener);

}
