/*
 * Drives SetupActivity's tabs and its Pages tab under Robolectric. setUp clears dialogs and the
 * registry, hands MainActivity the app context and writes Main, a non-editable Widget page titled
 * alpha, and Zeta in c.xml with its SUBPAGE1 file. The Pages tab shows the page list at index 0
 * and the selected page's fragment list at index 1, each with its own IconButtons. A click that
 * opens a dialog is followed by building a DialogActivity, which type fills in and confirms.
 */
package ch.cec.ircontrol.setup;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import ch.cec.ircontrol.MainActivity;
import ch.cec.ircontrol.controls.IconButton;
import ch.cec.ircontrol.form.EnumSpinner;
import ch.cec.ircontrol.storage.PageStorage;

@RunWith(RobolectricTestRunner.class)
public class SetupUiTest {
    private SetupActivity activity;

    @Before
    public void setUp() throws Exception {
        DialogActivity.dismissAll();
        SetupRegistry.getInstance().release();
        MainActivity.setAppContext(RuntimeEnvironment.getApplication()); // as the launcher does
        write("Main.xml", "<Page name=\"Main\"><HEADER/><PAGE><Text name=\"t\"/></PAGE></Page>");
        write("b.xml", "<Page name=\"alpha\" type=\"Widget\"><NoEdit>true</NoEdit><PAGE/></Page>");
        write("c.xml", "<Page name=\"Zeta\"><PAGE/><SUBPAGE1 file=\"c_SUBPAGE1.xml\"/></Page>");
        write("c_SUBPAGE1.xml", "<Page name=\"Zeta\"><PAGE/></Page>");
        activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
    }

    private static void write(String name, String xml) throws Exception {
        PageStorage.write(PageStorage.file(name), xml);
    }

    /**
     * Up to 500 tries 10 ms apart, idling the main looper after each sleep, for about five
     * seconds; the last assertTrue fails the test if the condition never held.
     */
    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Collects every view of the type: the view itself first, then its descendants depth-first.
     */
    private static <T extends View> List<T> find(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            find(((ViewGroup) v).getChildAt(i), type, out);
        }
        return out;
    }

    private static <T extends View> List<T> find(Activity a, Class<T> type) {
        return find(a.getWindow().getDecorView(), type, new ArrayList<T>());
    }

    /**
     * Clicks only the first TextView with this text and then idles the main looper so that posted
     * work runs. A missing text clicks nothing, and the test fails later.
     */
    private static void click(Activity a, String text) {
        for (TextView t : find(a, TextView.class)) {
            if (text.equals(t.getText().toString())) {
                t.performClick();
                break;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * ListViews in tree order; once the Pages tab is open, 0 is the page list and 1 is the
     * fragment list.
     */
    private ListView list(int i) {
        return find(activity, ListView.class).get(i);
    }

    /** Buttons of a panel: 0 delete, 1 edit, 2 add, 3 copy. */
    private IconButton button(int list, int i) {
        // The search starts at the list's parent, so the index counts only the IconButtons of that
        // list's panel.
        return find((View) list(list).getParent(), IconButton.class, new ArrayList<IconButton>()).get(i);
    }

    private List<String> rows(int list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list(list).getAdapter().getCount(); i++) {
            Object item = list(list).getAdapter().getItem(i);
            // Page rows show the PageModel title and fragment rows show the ControlFactory label.
            rows.add(item instanceof PageModel ? ((PageModel) item).getTitle() : ((ControlFactory) item).getLabel());
        }
        return rows;
    }

    private void openPages() throws Exception {
        click(activity, "Pages");
        // Three pages, because the SUBPAGE1 file is not listed on its own.
        await(() -> list(0).getAdapter().getCount() == 3);
    }

    private void select(int list, String row) throws Exception {
        // Clicks the row at its position among the current rows, then waits for the fragment list
        // to fill.
        list(list).performItemClick(null, rows(list).indexOf(row), 0);
        await(() -> list(1).getAdapter().getCount() > 0);
    }

    /**
     * Builds a DialogActivity to display the dialog that the previous click opened.
     */
    private DialogActivity dialog() {
        return Robolectric.buildActivity(DialogActivity.class).setup().get();
    }

    /**
     * Fills the EditTexts in tree order with the given texts, leaves the rest as they are, and
     * clicks OK. For create the first field is the title and the second is the file name without
     * .xml.
     */
    private static void type(DialogActivity d, String... texts) {
        for (int i = 0; i < texts.length; i++) {
            find(d, EditText.class).get(i).setText(texts[i]);
        }
        click(d, "OK");
    }

    @Test
    public void startsOnDevicesAndTabsSwitchFragments() {
        assertTrue(activity.getCurrentFragment() instanceof DeviceSetupFragment);
        click(activity, "Pages");
        // The Pages tab is checked through its container id instead of getCurrentFragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(ch.cec.ircontrol.executor.R.id.content)
                instanceof PageSetupFragment);
        click(activity, "Macros");
        assertTrue(activity.getCurrentFragment() instanceof MacroSetupFragment);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pagesListedSortedByTitle() throws Exception {
        openPages();
        // Sorting ignores case, so alpha comes before Main.
        assertEquals(List.of("alpha", "Main", "Zeta"), rows(0));
    }

    @Test
    public void createRefusesEmptyNameThenAddsRemoteSorted() throws Exception {
        openPages();
        button(0, 2).performClick();
        DialogActivity d = dialog();
        // An empty title is refused, and so is c_SUBPAGE1 as a file name, since that file already
        // exists; the dialog stays open until a valid pair is given.
        type(d, "", "remote");
        assertFalse(d.isFinishing());
        type(d, "Remote", "c_SUBPAGE1");
        assertFalse(d.isFinishing());
        type(d, "Remote", "remote");
        assertTrue(d.isFinishing());
        assertEquals(List.of("alpha", "Main", "Remote", "Zeta"), rows(0));
        assertTrue(PageStorage.file("remote.xml").exists());
        assertEquals("Remote", SetupRegistry.getInstance().getPage("remote.xml").getTitle());
    }

    @Test
    public void duplicateSavesTheCopy() throws Exception {
        openPages();
        select(0, "Zeta");
        button(0, 3).performClick();
        // Copying Zeta saves both copy.xml and its subpage copy_SUBPAGE1.xml.
        type(dialog(), "Copy", "copy");
        assertEquals(List.of("alpha", "Copy", "Main", "Zeta"), rows(0));
        assertTrue(PageStorage.file("copy.xml").exists());
        assertTrue(PageStorage.file("copy_SUBPAGE1.xml").exists());
    }

    @Test
    public void deleteRemovesPageAndSubpagesMainOnlyResets() throws Exception {
        openPages();
        select(0, "Zeta");
        button(0, 0).performClick();
        // Deleting Zeta removes c.xml and its subpage file. For Main the dialog reads Delete Main
        // Page, and Yes resets the page instead: after 300 ms of looper time and an OK, Main.xml
        // holds the screen width and no longer the text t.
        click(dialog(), "Yes");
        assertEquals(List.of("alpha", "Main"), rows(0));
        assertFalse(PageStorage.file("c.xml").exists());
        assertFalse(PageStorage.file("c_SUBPAGE1.xml").exists());
        select(0, "Main");
        button(0, 0).performClick();
        DialogActivity d = dialog();
        assertTrue(find(d, TextView.class).stream().anyMatch(t -> "Delete Main Page".contentEquals(t.getText())));
        click(d, "Yes");
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        click(dialog(), "OK");
        String main = new String(java.nio.file.Files.readAllBytes(PageStorage.file("Main.xml").toPath()));
        assertTrue(main.contains("width=\"" + ch.cec.ircontrol.widget.Dimens.screenWidth() + "\""));
        assertFalse(main.contains("name=\"t\""));
    }

    @Test
    public void settingsEditRenamesAndSaves() throws Exception {
        openPages();
        select(0, "Zeta");
        button(0, 1).performClick();
        DialogActivity d = dialog();
        // The file name field is shown but disabled, so type fills in only the title.
        assertEquals("c.xml", find(d, EditText.class).get(1).getText().toString());
        assertFalse(find(d, EditText.class).get(1).isEnabled());
        type(d, "Omega");
        assertEquals("Omega", PageStorage.read("c.xml").getAttribute("name"));
        assertEquals(List.of("alpha", "Main", "Omega"), rows(0));
    }

    @Test
    public void fragmentAddOffersAllowedTypesAndDeleteFollowsChain() throws Exception {
        openPages();
        select(0, "Main");
        button(1, 2).performClick();
        DialogActivity d = dialog();
        EnumSpinner s = find(d, EnumSpinner.class).get(0);
        List<Object> offered = new ArrayList<>();
        for (int i = 0; i < s.getCount(); i++) {
            offered.add(s.getItemAtPosition(i));
        }
        // Only CONTEXT and SUBPAGE1 are offered for Main. After confirming index 1, the fragment
        // list is expected to show SUBPAGE1 and SUBPAGE2 after HEADER and PAGE.
        assertEquals("[CONTEXT, SUBPAGE1]", offered.toString());
        s.setSelection(1);
        click(d, "OK");
        assertEquals(List.of("HEADER", "PAGE", "SUBPAGE1", "SUBPAGE2"), rows(1));
        list(1).performItemClick(null, 2, 0);
        // Delete is disabled for SUBPAGE1 at row 2 and for HEADER at row 0, and enabled for
        // SUBPAGE2 at row 3; deleting it removes Main_SUBPAGE2.xml and leaves three pages after a
        // release.
        assertFalse(button(1, 0).isEnabled());
        list(1).performItemClick(null, 0, 0);
        assertFalse(button(1, 0).isEnabled());
        list(1).performItemClick(null, 3, 0);
        assertTrue(button(1, 0).isEnabled());
        button(1, 0).performClick();
        click(dialog(), "Yes");
        assertEquals(List.of("HEADER", "PAGE", "SUBPAGE1"), rows(1));
        assertFalse(PageStorage.file("Main_SUBPAGE2.xml").exists());
        SetupRegistry.getInstance().release();
        assertEquals(3, SetupRegistry.getInstance().getPages().length);
    }

    @Test
    public void widgetPageTakesNoFragmentAndNonEditableFragmentShowsInfo() throws Exception {
        openPages();
        select(0, "alpha");
        // The Widget page alpha disables adding fragments, and its NoEdit fragment opens an info
        // dialog instead of the editor.
        assertFalse(button(1, 2).isEnabled());
        list(1).performItemClick(null, 0, 0);
        button(1, 1).performClick();
        DialogActivity d = dialog();
        assertTrue(find(d, TextView.class).stream().anyMatch(t -> "Fragment can not be edited.".contentEquals(t.getText())));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void tabletPagesTabFitsTheScreenAndPreviewFitsTheText() throws Exception {
        // A 1920 by 1080 page with text size 100, shown on a 1280dp by 800dp landscape mdpi
        // screen.
        write("Main.xml", "<Page name=\"Main\" width=\"1920\" height=\"1080\"><PAGE><Text name=\"t\" width=\"600\" height=\"200\" textSize=\"100\" text=\"Sample\"/></PAGE></Page>");
        SetupRegistry.getInstance().attach(null);
        openPages();
        select(0, "Main");
        await(() -> find(activity, TextView.class).stream().anyMatch(t -> "Sample".contentEquals(t.getText())));
        for (TextView t : find(activity, TextView.class)) {
            if ("Sample".contentEquals(t.getText())) { // the page's text no larger than the page scaled into the preview
                assertTrue(t.getTextSize() + "", t.getTextSize() <= 100f * ch.cec.ircontrol.widget.Dimens.dp(480) / 1920);
            }
        }
        View window = activity.getWindow().getDecorView();
        int[] at = new int[2];
        // Every view, the decor view included, must end within the window's width and height.
        for (View v : find(activity, View.class)) {
            v.getLocationInWindow(at);
            assertTrue(v + " at " + at[0] + "," + at[1], at[0] + v.getWidth() <= window.getWidth() && at[1] + v.getHeight() <= window.getHeight());
        }
    }
}
