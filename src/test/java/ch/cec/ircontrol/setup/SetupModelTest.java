/*
 * Tests the setup data model, SetupRegistry and its PageModel objects, against page files written
 * through PageStorage. setUp releases the registry singleton and writes a Main page, its SUBPAGE1
 * file and a macro list. reload() releases the registry and fetches it again, so a test sees only
 * what was saved to disk. Tests call setState(2) before working with a page's fragments, and
 * setState(4) before a registry save that must last.
 */
package ch.cec.ircontrol.setup;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ch.cec.ircontrol.setup.controls.ContainerControl;
import ch.cec.ircontrol.setup.controls.Control;
import ch.cec.ircontrol.storage.PageStorage;

@RunWith(RobolectricTestRunner.class)
public class SetupModelTest {
    /**
     * Main page with NoEdit false, the inline Hall device, a header text, a page holding b1 and
     * the composite c, and a SUBPAGE1 in its own file: three fragments in all.
     */
    private static final String MAIN = "<Page name=\"Main\" description=\"Start\"><NoEdit>false</NoEdit>"
            + "<Device name=\"Hall\" type=\"MyStromButton\" actionUrl=\"http://localhost/x\"/>"
            + "<HEADER><Text name=\"t1\" x=\"0\" y=\"0\" width=\"1080\" height=\"200\" text=\"Hi\"/></HEADER>"
            + "<PAGE><Button name=\"b1\" x=\"40\" y=\"300\" width=\"400\" height=\"150\" text=\"On\"/>"
            + "<Composite name=\"c\" x=\"40\" y=\"500\" width=\"400\" height=\"150\"><Text name=\"t2\" text=\"x\"/></Composite></PAGE>"
            + "<SUBPAGE1 file=\"Main_SUBPAGE1.xml\"/></Page>";

    @Before
    public void setUp() throws Exception {
        SetupRegistry.getInstance().release();
        write("Main.xml", MAIN);
        write("Main_SUBPAGE1.xml", "<Page name=\"Main\"><PAGE><Text name=\"s\" text=\"sub\"/></PAGE></Page>");
        write("Macros.xml", "<Macros><Macro name=\"All off\"/><Macro name=\"Movie\"/></Macros>");
    }

    private static void write(String name, String xml) throws Exception {
        PageStorage.write(PageStorage.file(name), xml);
    }

    private static SetupRegistry reload() {
        SetupRegistry.getInstance().release();
        return SetupRegistry.getInstance();
    }

    @Test
    public void fileReadTwiceDeclaresItsDevicesOnce() throws Exception {
        // Devices.xml is a page itself, so there are two pages, while the subpage and macro files
        // do not count as pages. TV and Hall are the only two devices, even though Devices.xml is
        // read on its own and again through the include.
        write("Devices.xml", "<Page name=\"Devices\"><Device name=\"TV\" type=\"Samsung\"/></Page>");
        write("Main.xml", MAIN.replace("<NoEdit>", "<Include file=\"Devices.xml\"/><NoEdit>"));
        assertEquals(2, SetupRegistry.getInstance().getPages().length);
        assertEquals(2, SetupRegistry.getInstance().getDevices().length);
    }

    @Test
    public void fragmentAddAndRemoveLastAfterSave() {
        PageModel page = SetupRegistry.getInstance().getPage("Main.xml");
        // The page adds SUBPAGE2, drops HEADER and saves. After a reload, the SUBPAGE1 content
        // kept in its own file must still be there.
        page.setState(2);
        page.addFragment(FragmentType.SUBPAGE2);
        page.removeFragment(page.getFragment(FragmentType.HEADER));
        page.save();
        page = reload().getPage("Main.xml");
        page.setState(2);
        assertNull(page.getFragment(FragmentType.HEADER));
        assertNotNull(page.getFragment(FragmentType.SUBPAGE2));
        assertTrue(page.getFragment(FragmentType.SUBPAGE1).getXml().contains("sub"));
    }

    @Test
    public void devicesAndMacrosTabsListWhatTheFilesDeclare() {
        // Idling the main looper lets the list fill; device rows read "name - type (source file)".
        SetupActivity activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Hall - MyStromButton (Main.xml)", rows(activity).get(0));
        activity.selectMacrosTab();
        ShadowLooper.idleMainLooper();
        assertEquals("[All off, Movie]", rows(activity).toString());
    }

    private static List<String> rows(SetupActivity activity) {
        // The current fragment's view is the ListView itself, and each row is the toString of an
        // adapter item.
        ListView list = (ListView) activity.getCurrentFragment().getView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i).toString());
        }
        return rows;
    }

    @Test
    public void screenEditorShowsTheFragmentsControls() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenEditorActivity.class)
                .putExtra("page", "Main.xml").putExtra("fragment", FragmentType.PAGE);
        // Opens the editor on Main's PAGE fragment. Its layout should hold b1 and the composite c,
        // and the composite should hold its one child t2.
        ScreenEditorActivity a = Robolectric.buildActivity(ScreenEditorActivity.class, intent).setup().get();
        ViewGroup content = a.findViewById(android.R.id.content);
        ViewGroup layout = (ViewGroup) content.getChildAt(0);
        assertEquals(2, layout.getChildCount());
        assertTrue(layout.getChildAt(0) instanceof Control);
        assertEquals(1, ((ContainerControl) layout.getChildAt(1)).getControls().length);
        assertEquals("Main", a.getPageModel().getTitle());
    }

    @Test
    public void saveBeforeLoadKeepsFragmentsDevicesAndEscapes() throws Exception {
        PageModel page = SetupRegistry.getInstance().getPage("Main.xml");
        // A name with quotes, an ampersand and angle brackets must be escaped on save and read
        // back unchanged. Saving before the fragments are loaded must still keep the device and
        // the widgets in the file.
        page.setName("A \"big\" & <main>");
        page.save();
        String xml = new String(Files.readAllBytes(PageStorage.file("Main.xml").toPath()), "UTF-8");
        assertTrue(xml.contains("<Device"));
        assertTrue(xml.contains("name=\"b1\""));
        assertEquals("A \"big\" & <main>", reload().getPage("Main.xml").getTitle());
    }

    @Test
    public void clearedFragmentsReloadFromFileAndNoEditLocksThem() throws Exception {
        write("Main.xml", MAIN.replace("<NoEdit>false", "<NoEdit>true"));
        PageModel page = SetupRegistry.getInstance().getPage("Main.xml");
        page.setState(2);
        // After clearFragments the page has none, and the next setState(2) reloads all three from
        // the file; NoEdit true makes them not editable.
        page.clearFragments();
        assertEquals(0, page.getFragments().length);
        page.setState(2);
        assertEquals(3, page.getFragments().length);
        assertFalse(page.getFragment(FragmentType.PAGE).isEditable());
    }

    @Test
    public void navigationAnswerLastsOnlyWhenMarkedChanged() {
        SetupRegistry r = SetupRegistry.getInstance();
        assertTrue(r.hasNavigation());
        // Without setState(4) the save does not keep the navigation change; after setState(4) it
        // does.
        r.setNavigation(false);
        r.save();
        assertTrue(reload().hasNavigation());
        SetupRegistry.getInstance().setNavigation(false);
        SetupRegistry.getInstance().setState(4);
        SetupRegistry.getInstance().save();
        assertFalse(reload().hasNavigation());
    }
}
