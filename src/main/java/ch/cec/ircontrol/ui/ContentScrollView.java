/*
 * A scroll view that stretches shorter content to fill its height.
 */
package ch.cec.ircontrol.ui;

import android.content.Context;
import android.widget.ScrollView;

public class ContentScrollView extends ScrollView {

	public ContentScrollView(Context context) {
		super(context);
		setFillViewport(true);
	}
}
