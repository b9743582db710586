package ch.cec.ircontrol.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

/**
 * Screen metrics and scaling. The static side converts the app's design sizes, made for a screen
 * 720 px wide (960 px on tablets), into pixels of this screen. An instance scales a page, designed
 * for its own width, onto the width of this screen.
 */
public class Dimens {
	private static final int DESIGN_WIDTH = 720;
	private static final int COMPACT_DESIGN_WIDTH = 960;

	private static int screenWidth;
	private static int screenHeight;
	private static int densityDpi;
	private static int designWidth = DESIGN_WIDTH;
	private static boolean scaleEnabled = true;

	private final int width;

	/**
	 * @param density the screen density the page is shown at; sizes are scaled by the page width alone
	 */
	public Dimens(int width, int height, int density) {
		this.width = width;
	}

	public static void init(Context context) {
		load(context.getResources().getDisplayMetrics());
	}

	public static void refresh(Context context) {
		init(context);
	}

	public static void update(Context context) {
		init(context);
	}

	private static void load(DisplayMetrics metrics) {
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		densityDpi = metrics.densityDpi;
		designWidth = isTablet() ? COMPACT_DESIGN_WIDTH : DESIGN_WIDTH;
	}

	private static void ensureLoaded() {
		if (screenWidth == 0) {
			load(Resources.getSystem().getDisplayMetrics());
		}
	}

	public static int screenWidth() {
		ensureLoaded();
		return screenWidth;
	}

	public static int screenHeight() {
		ensureLoaded();
		return screenHeight;
	}

	public static int getWidth() {
		return screenWidth();
	}

	public static int getHeight() {
		return screenHeight();
	}

	public static void setScreenWidth(int width) {
		ensureLoaded();
		screenWidth = width;
	}

	public static void setWidth(int width) {
		setScreenWidth(width);
	}

	public static int density() {
		ensureLoaded();
		return densityDpi;
	}

	public static boolean isPortrait() {
		return screenWidth() < screenHeight();
	}

	public static boolean isTablet() {
		return Math.min(screenWidth(), screenHeight()) * 160 / density() >= 600;
	}

	public static boolean isPhone() {
		return !isTablet();
	}

	public static boolean isSmall() {
		return isPhone();
	}

	public static boolean isSmallScreen() {
		return isPhone();
	}

	public static void setScaleEnabled(boolean enabled) {
		scaleEnabled = enabled;
	}

	public static void useCompactScale() {
		ensureLoaded();
		designWidth = COMPACT_DESIGN_WIDTH;
	}

	private static float factor() {
		return Math.min(screenWidth(), screenHeight()) / (float) designWidth;
	}

	public static float scale(float value) {
		return value * factor();
	}

	/**
	 * @return the design size in pixels of this screen; unchanged while scaling is disabled
	 */
	public static int scale(int value) {
		return scaleEnabled ? Math.round(scale((float) value)) : value;
	}

	public static int scaled(int value) {
		return scale(value);
	}

	public static int px(int value) {
		return scale(value);
	}

	public static int dp(int value) {
		return scale(value);
	}

	public static float scaleFont(int size) {
		return scale((float) size);
	}

	public static float scaleText(int size) {
		return scaleFont(size);
	}

	public static float textSize(int size) {
		return scaleFont(size);
	}

	public static float sp(int size) {
		return scaleFont(size);
	}

	public static int decorHeight() {
		Resources system = Resources.getSystem();
		int id = system.getIdentifier("status_bar_height", "dimen", "android");
		return id == 0 ? 0 : system.getDimensionPixelSize(id);
	}

	/**
	 * @return the height of a page's header cell, in the page's own pixels
	 */
	public static int cellSize(int pageHeight, int pageWidth) {
		return Math.min(pageHeight, pageWidth) / 8;
	}

	/**
	 * @return a size of the page in pixels of this screen, scaled by the screen width
	 */
	public float scaleValue(int value) {
		return value * screenWidth() / (float) width;
	}

	public int clampDimension(int dimension) {
		if (dimension == RelativeLayout.LayoutParams.MATCH_PARENT || dimension == RelativeLayout.LayoutParams.WRAP_CONTENT) {
			return dimension;
		}
		return Math.round(scaleValue(dimension));
	}

	public int clampDimensionSize(int dimension) {
		return clampDimension(dimension);
	}
}
