/*
 * Holds the dark grey text color shared by labels and list entries.
 */
package ch.cec.ircontrol.util;

import android.graphics.Color;

public class Colors {
	public static final int TEXT_COLOR = Color.rgb(40, 40, 40);
}
