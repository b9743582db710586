/*
 * Tests PageLayoutLoader and the setup controls built from a page, reusing PAGE, write and
 * writePage from the core PagesTest. The loader reads a page file, registers the devices that the
 * page declares or includes, and reports each widget and group it creates to a ControlFactory
 * listener. Tests that count devices clear DeviceRegistry first, because the singleton keeps
 * devices between tests.
 */
package ch.cec.ircontrol.setup;

import android.content.Context;
import android.widget.RelativeLayout;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

import ch.cec.ircontrol.core.*;
import ch.cec.ircontrol.device.Device;
import ch.cec.ircontrol.setup.controls.*;
import ch.cec.ircontrol.widget.*;

import static ch.cec.ircontrol.core.PagesTest.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @Test
    public void loaderRegistersDevicesAndReportsWidgets() throws Exception {
        writePage();
        DeviceRegistry.getInstance().clear();
        List<String> widgets = new ArrayList<>();
        List<WidgetGroup> groups = new ArrayList<>();
        SetupRegistry registry = SetupRegistry.getInstance();
        PageLayoutLoader loader = new PageLayoutLoader(registry, "Main.xml");
        loader.setWidgetListener(new ControlFactory(FragmentType.PAGE, "", true) {
            @Override
            public void onWidgetCreated(ViewElement widget) {
                widgets.add(widget.getName());
            }

            @Override
            public void onGroupCreated(WidgetGroup group) {
                groups.add(group);
            }
        });
        // Widgets are expected in document order, with a composite's children right after the
        // composite: t1, b1, i1, c1, then c1t and c1b.
        loader.loadElements(null, null);
        assertEquals("[t1, b1, i1, c1, c1t, c1b]", widgets.toString());
        assertEquals(8, groups.size());
        Device[] devices = DeviceRegistry.getInstance().getDevices();
        assertEquals("TV", devices[0].getName());
        // The registry records the file that declared each device: the included Devices.xml for
        // TV, and Main.xml itself for the inline Hall.
        assertEquals("Devices.xml", registry.getDeviceSource(devices[0]));
        assertEquals("Hall", devices[1].getName());
        assertEquals("Main.xml", registry.getDeviceSource(devices[1]));
    }

    @Test
    public void reloadOfACompositeGivesTheSameControls() {
        ControlParser parser = new ControlParser(PAGE);
        parser.init();
        CompositeWidget composite = (CompositeWidget) parser.getElements()[3];
        String before = composite.toXml("");
        Dimens dimens = new Dimens(1080, 1920, 0);
        Context context = RuntimeEnvironment.getApplication();
        // The composite's control is built first and each child control is added with its element,
        // all sharing the owner's LoadConfig; createControls then builds the views inside a fresh
        // layout.
        ContainerControl owner = (ContainerControl) ControlFactory.create(composite, dimens, new LoadConfig(), context);
        for (ViewElement element : composite.getElements()) {
            owner.addChild(ControlFactory.create(element, dimens, owner.getLoadConfig(), context), element);
        }
        owner.getTree().createControls(dimens, owner.getLoadConfig(), new RelativeLayout(context));
        Control[] old = owner.getControls();
        // reload must replace each control with a new object whose XML matches the old one, and
        // leave the composite's own XML unchanged.
        owner.getTree().reload();
        Control[] now = owner.getControls();
        assertEquals(2, now.length);
        for (int i = 0; i < 2; i++) {
            assertNotSame(old[i], now[i]);
            assertEquals(old[i].getWidget().toXml(""), now[i].getWidget().toXml(""));
        }
        assertEquals(before, composite.toXml(""));
    }

    @Test
    public void macrosAreNotIncludedAndNoEditLocksThePage() throws Exception {
        // Devices in the included Macros.xml are expected not to be registered, and NoEdit true
        // makes the loader report the page as not editable.
        write("Macros.xml", "<Macros><Device name=\"M\" type=\"X\"/></Macros>");
        write("Locked.xml", "<Page><Include file=\"Macros.xml\"/><NoEdit>true</NoEdit></Page>");
        DeviceRegistry.getInstance().clear();
        PageLayoutLoader loader = new PageLayoutLoader(SetupRegistry.getInstance(), "Locked.xml");
        loader.loadElements(null, null);
        assertEquals(0, DeviceRegistry.getInstance().getDevices().length);
        assertFalse(loader.isEditable());
    }

    @Test
    public void notificationIndexIsBelowTheLowestNotificationOrder() throws Exception {
        write("Note.xml", "<Page type=\"Notification\" order=\"-1\"><NOTIFICATION/></Page>");
        // With the only notification order at -1, the index is expected one below it, at -2; the
        // registry is attached after Note.xml has been written.
        SetupRegistry.getInstance().attach(null);
        assertEquals(-2, new PageLayoutLoader(SetupRegistry.getInstance(), "Note.xml").getNotificationIndex());
    }
}
