/*
 * Drives the navigation drawer of TabControlpageActivity under Robolectric. Each test opens the
 * page from int/page/Empty.xml, clicks a drawer entry by its text and follows the activity it
 * starts through the intents the shadow records. Network Info, Filebrowser and Update App Storage
 * are clicked only after setupSet, which touches the drawer's tools view. Import is driven both
 * through the document picker and through a socket to the WiFi server, whose port is read from the
 * log. Dialogs appear in DialogActivity, and its queue is cleared before each test.
 */
package ch.cec.ircontrol.setup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ch.cec.ircontrol.AboutActivity;
import ch.cec.ircontrol.IRControlApplication;
import ch.cec.ircontrol.MainActivity;
import ch.cec.ircontrol.SystemInfoActivity;
import ch.cec.ircontrol.TabControlpageActivity;
import ch.cec.ircontrol.data.DataStore;
import ch.cec.ircontrol.net.NetworkInfoActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
	private final File files = RuntimeEnvironment.getApplication().getFilesDir();
	private Activity page;

	/**
	 * Tests also call this to rebuild the page after its file has changed on disk.
	 */
	@Before
	public void openPage() {
		DialogActivity.dismissAll();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a device: Import is enabled
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TabControlpageActivity.class).putExtra("ControlFile", "int/page/Empty.xml");
		page = Robolectric.buildActivity(TabControlpageActivity.class, i).setup().get();
	}

	/**
	 * Builds an in-memory zip whose first entry is DataStore.TYPE_ENTRY holding type, followed by
	 * name and text pairs from nameText. For example zip("EXPORT", "New.xml", "<Page/>") gives two
	 * entries, and zip("RESTORE") gives only the type entry. An odd count of names and texts
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static byte[] zip(String type, String... nameText) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			z.putNextEntry(new ZipEntry(DataStore.TYPE_ENTRY));
			z.write(type.getBytes());
			for (int i = 0; i < nameText.length; i += 2) {
				z.putNextEntry(new ZipEntry(nameText[i]));
				z.write(nameText[i + 1].getBytes());
			}
		}
		return b.toByteArray();
	}

	/**
	 * Polls up to 100 times, idling the main looper before each read and pausing 50 ms after each
	 * try, for about five seconds in all. It returns the first value that is neither null nor
	 * Boolean.FALSE, so both object lookups and boolean conditions can use it; otherwise it throws
	 * AssertionError.
	 */
	static <T> T await(Supplier<T> s) {
		for (int i = 0; i < 100; i++, LockSupport.parkNanos(50_000_000L)) {
			ShadowLooper.idleMainLooper();
			T t = s.get();
			if (t != null && !Boolean.FALSE.equals(t)) return t;
		}
		throw new AssertionError("timed out");
	}

	private static TextView find(Activity a, String text) {
		return find(a.getWindow().getDecorView(), text);
	}

	/**
	 * Depth-first search that returns the first TextView whose text equals the string, or null.
	 */
	private static TextView find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText() + "")) return (TextView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = find(((ViewGroup) v).getChildAt(i), text);
			if (t != null) return t;
		}
		return null;
	}

	private static void click(Activity a, String text) {
		// The text becomes the failure message. find runs twice, so a missing text fails with
		// NullPointerException instead of this assertion. performClick must report a handled
		// click.
		assertTrue(text, find(a, text).isEnabled() && find(a, text).performClick());
	}

	private void setupSet() {
		// The first child of content is the drawer, and the tools control is the first child of
		// the drawer's second child. A synthetic ACTION_UP at 0,0 on it is expected to hide
		// Sysinfo.
		ViewGroup drawer = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		View tools = ((ViewGroup) drawer.getChildAt(1)).getChildAt(0);
		tools.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertNull(find(page, "Sysinfo"));
	}

	/**
	 * Takes the next intent the source activity started, checks its target class and builds that
	 * activity from the intent so that its extras arrive. If nothing was started, it fails with
	 * NullPointerException.
	 */
	private <T extends Activity> T started(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

	private static String shown(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/**
	 * Joins the text of every TextView in depth-first order, each followed by |, so tests can
	 * match runs such as "..|logo.png|".
	 */
	private static String texts(View v) {
		if (v instanceof TextView) return ((TextView) v).getText() + "|";
		StringBuilder s = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	@Test
	public void sysinfoShowsAndroidVersion() {
		click(page, "Sysinfo");
		assertTrue(shown(started(page, SystemInfoActivity.class)).contains("(API 35)"));
	}

	@Test
	public void aboutShowsVersion() {
		click(page, "About IRControl");
		assertTrue(shown(started(page, AboutActivity.class)).contains("Version 1.0"));
	}

	@Test
	public void networkInfoShowsLoopback() {
		setupSet();
		click(page, "Network Info");
		assertTrue(shown(started(page, NetworkInfoActivity.class)).contains("127.0.0.1"));
	}

	@Test
	public void fileBrowserOpensFolderAndGoesBack() throws Exception {
		new File(files, "pic").mkdirs();
		new File(files, "pic/logo.png").createNewFile();
		setupSet();
		click(page, "Filebrowser");
		DialogActivity d = started(page, DialogActivity.class);
		// Clicking the folder lists its contents after a .. entry, and clicking .. goes back up to
		// a listing without one.
		click(d, "pic/");
		assertTrue(shown(d).contains("..|logo.png|"));
		click(d, "..");
		assertNull(find(d, ".."));
	}

	@Test
	public void updateAppStorageRestoresShippedFiles() throws Exception {
		// The shipped page is overwritten with a Changed text, so its absence after Update App
		// Storage and a reopen shows that the shipped file was restored.
		Files.write(new File(files, "int/page/Empty.xml").toPath(), "<Page><PAGE><Text name=\"t\" x=\"0\" y=\"0\" width=\"500\" height=\"100\" text=\"Changed\"/></PAGE></Page>".getBytes());
		openPage();
		assertTrue(shown(page).contains("Changed|"));
		setupSet();
		click(page, "Update App Storage");
		click(started(page, DialogActivity.class), "Yes");
		openPage();
		assertFalse(shown(page).contains("Changed|"));
	}

	@Test
	public void factoryResetNoKeepsAllYesEmptiesFilesAndSettings() throws Exception {
		new File(files, "Main.xml").createNewFile();
		IRControlApplication.setPreference("PagePreview", "false");
		setupSet();
		click(page, "Factory Reset");
		DialogActivity d = started(page, DialogActivity.class);
		assertTrue(shown(d).contains("Process Factory Reset|"));
		click(d, "No");
		// No must close the dialog and keep the files.
		assertTrue(d.isFinishing() && new File(files, "Main.xml").exists());
		assertEquals(0, DialogActivity.getDialogCount());
		click(page, "Factory Reset");
		click(started(page, DialogActivity.class), "Yes");
		// Yes is expected to empty the files directory, drop the PagePreview preference and start
		// MainActivity.
		assertEquals(0, files.list().length);
		assertNull(IRControlApplication.getPreference("PagePreview"));
		assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Clicks Import and waits for the started DialogActivity to launch an ACTION_OPEN_DOCUMENT
	 * picker. It then registers the content at a content URI with the shadow resolver and delivers
	 * that URI as the picker's OK result.
	 */
	private DialogActivity pick(byte[] content) {
		click(page, "Import");
		DialogActivity d = started(page, DialogActivity.class);
		Intent picker = await(() -> shadowOf(d).getNextStartedActivityForResult()).intent;
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
		Uri uri = Uri.parse("content://docs/import.zip");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content));
		shadowOf(d).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
		return d;
	}

	/**
	 * Waits for the WiFi server's start message under the IRControl tag and keeps only its digits.
	 * For example "WifiServer started on Port 8080" gives 8080, so the message must carry no
	 * digits other than the port.
	 */
	private static int wifiPort() {
		String log = await(() -> ShadowLog.getLogsForTag("IRControl").stream().filter(l -> l.msg.contains("WifiServer started on Port "))
				.map(l -> l.msg).findFirst().orElse(null));
		return Integer.parseInt(log.replaceAll("\\D", ""));
	}

	@Test
	public void importExportAddsPagesBesideExistingAndClosesWifiServer() throws Exception {
		new File(files, "Main.xml").createNewFile();
		DialogActivity d = pick(zip("EXPORT", "New.xml", "<Page/>", "pic/new.png", "x"));
		assertTrue(new File(files, "Main.xml").exists() && new File(files, "New.xml").exists() && new File(files, "pic/new.png").exists());
		assertEquals(MainActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		// A refused connection shows that the WiFi server was closed after the import.
		assertThrows(java.net.ConnectException.class, () -> new Socket("127.0.0.1", wifiPort()).close());
	}

	@Test
	public void importOfWrongFileShowsMessage() throws Exception {
		DialogActivity d = pick("not a zip".getBytes());
		DialogActivity box = started(d, DialogActivity.class);
		assertTrue(shown(box).contains("Wrong type of input file!"));
	}

	@Test
	public void backupSentToWifiServerReplacesFiles() throws Exception {
		new File(files, "Old.xml").createNewFile();
		click(page, "Import");
		try (Socket s = new Socket("127.0.0.1", wifiPort())) {
			// The first entry name climbs out of the files directory, and the checks below expect
			// nothing to be written in the parent directory, while Main.xml is still replaced.
			s.getOutputStream().write(zip("BACKUP", "../planted.xml", "x", "Main.xml", "<Page/>"));
		}
		// Old.xml disappearing shows that a backup replaces the existing files instead of adding
		// beside them.
		await(() -> !new File(files, "Old.xml").exists());
		assertEquals("<Page/>", new String(Files.readAllBytes(new File(files, "Main.xml").toPath())));
		assertFalse(new File(files.getParentFile(), "planted.xml").exists());
	}
}
