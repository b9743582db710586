/*
 * Tests that a page described in XML is loaded into views, serialized back and attached from a
 * background thread, all under Robolectric. The static helpers write PAGE, a device list and a
 * small PNG into the app's files directory, and the setup package's PagesTest reuses them through
 * a static import. collect flattens a view tree so that text can find a TextView by the text it
 * shows. Tests that read DeviceRegistry clear it first, because the singleton keeps its contents
 * from one test to the next.
 */
package ch.cec.ircontrol.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.*;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import ch.cec.ircontrol.TabControlpageActivity;
import ch.cec.ircontrol.mystrom.MyStromButton;
import ch.cec.ircontrol.setup.FragmentType;
import ch.cec.ircontrol.widget.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    /**
     * A 1080 by 1920 page with an include of Devices.xml, one inline device, a header text and a
     * PAGE fragment holding a button, an image and a composite of two children. The tests take
     * parsed element 3 as the composite c1, so adding or reordering widgets here shifts that
     * index. The &amp; must come out as "In & out".
     */
    public static final String PAGE = "<Page name=\"Main\" width=\"1080\" height=\"1920\">"
            + "<Include file=\"Devices.xml\"/><Device name=\"Hall\" type=\"MyStromButton\" actionUrl=\"http://localhost/x\"/>"
            + "<HEADER><Text name=\"t1\" text=\"Hello\"/></HEADER><PAGE>"
            + "<Button name=\"b1\" x=\"40\" y=\"300\" width=\"400\" height=\"150\" text=\"On\" picture=\"logo\"/>"
            + "<ImageView name=\"i1\" x=\"500\" y=\"300\" width=\"200\" height=\"200\" picture=\"logo\"/>"
            + "<Composite name=\"c1\" x=\"40\" y=\"600\" width=\"1000\" height=\"400\">"
            + "<Text name=\"c1t\" width=\"500\" height=\"100\" text=\"In &amp; out\"/>"
            + "<TextButton name=\"c1b\" x=\"500\" y=\"0\" width=\"400\" height=\"100\" text=\"Go\"/></Composite></PAGE></Page>";

    /**
     * Writes the text as UTF-8 under the files directory, creating any parent folders first so
     * that names with subfolders work; an existing file is overwritten.
     */
    public static void write(String name, String text) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    /**
     * Writes everything PAGE refers to: Main.xml itself, the included Devices.xml declaring the TV
     * device, and pic/logo.png, a 4 by 4 PNG that the picture="logo" widgets are expected to load.
     */
    public static void writePage() throws Exception {
        write("Main.xml", PAGE);
        write("Devices.xml", "<Devices><Device name=\"TV\" type=\"Tv\"/></Devices>");
        File pic = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pic");
        pic.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pic, "logo.png"))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Adds the view and then every descendant, depth-first in child order; the instanceof test in
     * the loop condition ends the loop at leaves before any cast.
     */
    static void collect(View view, List<View> all) {
        all.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), all);
        }
    }

    /**
     * Returns the first TextView whose text equals the string exactly; Optional.get throws
     * NoSuchElementException when none matches, so a bare call works as an assertion that the text
     * is shown.
     */
    static TextView text(List<View> all, String text) {
        return (TextView) all.stream().filter(v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text)).findFirst().get();
    }

    @Test
    public void mainPageShowsWidgetsScaledAndRegistersDevices() throws Exception {
        writePage();
        DeviceRegistry.getInstance().clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabControlpageActivity.class).putExtra("ControlFile", "Main.xml");
        List<View> all = new ArrayList<>();
        collect(Robolectric.buildActivity(TabControlpageActivity.class, intent).setup().get().getWindow().getDecorView(), all);
        // Uses the same size as PAGE, so the expected margins and widths go through the same
        // clamping that the page applies.
        Dimens dimens = new Dimens(1080, 1920, 0);

        text(all, "Hello");
        // Neither text is in PAGE, so both come from the activity's own views around the page.
        text(all, "Sysinfo");
        text(all, "Exit IRControl");
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) text(all, "On").getLayoutParams();
        assertEquals(dimens.clampDimension(40), params.leftMargin);
        assertEquals(dimens.clampDimensionSize(400), params.width);
        // Matches the exact class, so ImageView subclasses such as image buttons are skipped.
        ImageView image = (ImageView) all.stream().filter(v -> v.getClass() == ImageView.class).findFirst().get();
        assertNotNull(image.getDrawable());
        // The parent of the decoded text is the composite's container, which is expected to hold
        // exactly c1t and c1b.
        ViewGroup composite = (ViewGroup) text(all, "In & out").getParent();
        assertEquals(2, composite.getChildCount());

        // The TV device from the included file is expected first, and the inline Hall device is
        // found through its type.
        assertEquals("TV", DeviceRegistry.getInstance().getDevices()[0].getName());
        assertEquals("http://localhost/x", ((MyStromButton) DeviceRegistry.getInstance().getDevicesOfType(MyStromButton.class)[0]).getActionUrl());
    }

    @Test
    public void toXmlThenParseGivesTheSameElement() {
        ControlParser parser = new ControlParser(PAGE);
        parser.init();
        CompositeWidget composite = (CompositeWidget) parser.getElements()[3];
        String xml = composite.toXml("\t");
        // The serialized composite is wrapped in an Items root so that it parses as a document of
        // its own; parsing it again must give identical XML.
        ControlParser again = new ControlParser("<Items>" + xml + "</Items>");
        again.init();
        assertEquals(xml, again.getElements()[0].toXml("\t"));
        CompositeWidget copy = composite.clone();
        assertEquals(xml, copy.toXml("\t"));
        // Removing a child from the clone must leave the original's XML unchanged, so the clone
        // must not share its child list with the original.
        copy.remove(copy.getElements()[0]);
        assertEquals(xml, composite.toXml("\t"));
    }

    @Test
    public void listenersRunOnceWhenTheStepsAreReached() {
        LoadConfig config = new LoadConfig();
        // A one-element array, so that the lambda can change the count.
        int[] calls = {0};
        config.setSteps(100);
        config.addListener(() -> calls[0]++);
        config.advance(60);
        assertEquals(0, calls[0]);
        // With 100 steps, 60 does not fire the listener, the next 40 reach 100 and fire it, and
        // the extra 10 past the total must not fire it again, which leaves one call.
        config.advance(40);
        config.advance(10);
        assertEquals(1, calls[0]);
    }

    @Test
    public void attachLayoutFromAWorkerBuildsOnTheLayoutsThread() throws Exception {
        writePage();
        Dimens dimens = new Dimens(1080, 1920, 0);
        ControlParser parser = new ControlParser("Main.xml", dimens, new LoadConfig());
        RelativeLayout layout = new RelativeLayout(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(layout);
        // attachLayout runs off the main thread, so the views it builds are expected to be posted
        // to the main looper instead of being added at once.
        Thread worker = new Thread(() -> parser.attachLayout(dimens, layout, FragmentType.PAGE));
        worker.start();
        worker.join();
        // Nothing is attached until the main looper runs the posted work; after that three
        // children appear, and release removes them again.
        assertEquals(0, layout.getChildCount());
        ShadowLooper.idleMainLooper();
        assertEquals(3, layout.getChildCount());
        parser.release();
        assertEquals(0, layout.getChildCount());
    }
}
