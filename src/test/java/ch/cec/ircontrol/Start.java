/*
 * Everything runs in one test method in a fixed order: copy files, build the activity, idle, then
 * report. Files are copied before the activity is built so it finds them when it starts. Native
 * graphics mode makes the drawn PNG show real pixels rather than a blank stub. The configured
 * screen is 360x640 dp at xxhdpi.
 */
package ch.cec.ircontrol;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts one activity of the app under Robolectric, its host here (see README):
 * mvn -q test -Dtest=Start [-Dactivity=Name] [-Dextras=key=value,...] [-Dfiles=folder] [-Dout=file.png]
 * It copies the folder's files into the app's files dir, starts the activity with the extras, lets it run,
 * prints the texts on screen and the app's log, and writes a PNG of the window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String files = System.getProperty("files", "");
		if (!files.isEmpty()) {
			// The copy happens before the activity is built, so the activity finds these files on
			// its first start.
			copy(new File(files), app.getFilesDir());
		}
		Class<? extends Activity> activityClass = activityClass(System.getProperty("activity", "MainActivity"));
		Intent intent = new Intent(app, activityClass);
		// Each entry is split at its first '=', so a=b=c stores "b=c" under a. Entries without
		// '=', including the empty default, are skipped. Values are always strings and cannot
		// contain commas.
		for (String extra : System.getProperty("extras", "").split(",")) {
			if (extra.contains("=")) {
				intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
			}
		}
		Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		// Thirty rounds of idling and 100 ms sleeps give background work about 3 s to post
		// results, which the next idle then runs.
		for (int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
		View window = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
		print(window);
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null) {
			System.out.println("== started " + next.getComponent().getClassName() + " " + next.getExtras());
		}
		ShadowLog.getLogsForTag("IRControl").forEach(log -> System.out.println("log: " + log.msg));
		File out = new File(System.getProperty("out", "target/screen.png")).getAbsoluteFile();
		// ARGB_8888 keeps full color and alpha. createBitmap throws IllegalArgumentException if
		// the window has zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (FileOutputStream stream = new FileOutputStream(out)) {
			// PNG is lossless, so the quality value of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("== window " + window.getWidth() + "x" + window.getHeight() + " written to " + out);
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(String name) throws ClassNotFoundException {
		// The empty prefix lets a fully qualified name through. The packages are then tried in
		// this order, and the first loadable class wins.
		for (String prefix : new String[] {"", "ch.cec.ircontrol.", "ch.cec.ircontrol.setup.", "ch.cec.ircontrol.net."}) {
			try {
				return (Class<? extends Activity>) Class.forName(prefix + name);
			} catch (ClassNotFoundException e) {
				// try the next package of the manifest
			}
		}
		// Reached only when no prefix yields a loadable class.
		throw new ClassNotFoundException(name);
	}

	private static void print(View view) {
		// A view that is not visible is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only non-empty texts print, each prefixed with the view's simple class name, such as
		// Button.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static void copy(File from, File to) throws Exception {
		to.mkdirs();
		// listFiles returns null when from is not a readable directory, which makes this loop
		// throw NullPointerException.
		for (File file : from.listFiles()) {
			if (file.isDirectory()) {
				copy(file, new File(to, file.getName()));
			} else {
				// Existing files are overwritten. Files already in the target but absent from the
				// source are left in place.
				Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
