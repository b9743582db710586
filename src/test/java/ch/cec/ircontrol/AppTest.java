/*
 * Runs the app under Robolectric and checks startup and shutdown through messages logged under the
 * IRControl tag. One test starts MainActivity, waits for the licence check log, then checks the
 * files written. The other two write a Main.xml page, load it and open it in
 * TabControlpageActivity. They then call MainActivity.shutDown and expect it to be declined, once
 * because of a MyStrom button device and once because of a bound home widget.
 */
package ch.cec.ircontrol;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import ch.cec.ircontrol.executor.R;
import ch.cec.ircontrol.homewidget.WidgetProvider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/**
	 * writeMain fills %s with device elements ahead of the header. An empty argument gives a page
	 * with only a header text and one button.
	 */
	private static final String PAGE = "<Page name=\"Main\" width=\"1080\" height=\"1920\">%s<HEADER><Text name=\"t\" x=\"0\" y=\"0\" "
			+ "width=\"1080\" height=\"100\" text=\"Hello\"/></HEADER><PAGE><Button name=\"b\" x=\"40\" y=\"300\" width=\"400\" "
			+ "height=\"150\" text=\"On\"/></PAGE></Page>";

	private static boolean logged(String text) {
		// Matches by substring, so any longer message containing the text counts.
		return ShadowLog.getLogsForTag("IRControl").stream().anyMatch(l -> l.msg.contains(text));
	}

	private static void writeMain(String devices) throws Exception {
		File main = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Main.xml");
		Files.write(main.toPath(), String.format(PAGE, devices).getBytes("UTF-8"));
	}

	private static ActivityController<TabControlpageActivity> mainPage() {
		// The ControlFile extra names the file writeMain saved in the files dir.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabControlpageActivity.class).putExtra("ControlFile", "Main.xml");
		// setup drives the activity through create, start and resume.
		return Robolectric.buildActivity(TabControlpageActivity.class, intent).setup();
	}

	@Test
	public void startShowsLoadingScreenAndLogsRefusedLicence() throws Exception {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
		// The licence result arrives asynchronously, so the test polls up to 50 times at 100 ms,
		// about 5 s. Each round drains the main looper to run posted callbacks.
		for (int i = 0; i < 50 && !logged("Licence check refused"); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(logged("Licence check refused"));
		assertTrue(IRControlApplication.getInstance().isLoaded());
		// Startup has copied both the default page and the internal empty page into the files dir.
		assertTrue(new File(activity.getFilesDir(), "Main.xml").exists());
		assertTrue(new File(activity.getFilesDir(), "int/page/Empty.xml").exists());
		// No next activity means startup stayed on the loading screen rather than opening a page.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void shutDownDeclinesWithMyStromButton() throws Exception {
		writeMain("<Device name=\"Hall\" type=\"MyStromButton\" actionUrl=\"http://127.0.0.1/x\"/>");
		// Loads the page just written, so the Device element is known before the page opens.
		IRControlApplication.getInstance().loadControlFile();
		Activity page = mainPage().get();
		MainActivity.shutDown();
		assertTrue(page.isFinishing());
		assertTrue(logged("active MyStrom Buttons"));
	}

	@Test
	public void shutDownDeclinesWithHomeWidget() throws Exception {
		writeMain("");
		IRControlApplication.getInstance().loadControlFile();
		Activity page = mainPage().get();
		// Binding id 7 to WidgetProvider gives the app one running home widget, matching the count
		// of 1 in the expected log.
		shadowOf(AppWidgetManager.getInstance(page)).bindAppWidgetId(7, new ComponentName(page, WidgetProvider.class));
		MainActivity.shutDown();
		assertTrue(logged("Shut down declined due to 1 running Home Widget(s)"));
	}
}
