package ch.cec.ircontrol.setup;

import android.app.Activity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ch.cec.ircontrol.core.ControlParser;
import ch.cec.ircontrol.core.LayoutContainer;
import ch.cec.ircontrol.core.LogLevel;
import ch.cec.ircontrol.core.Logger;
import ch.cec.ircontrol.device.Device;
import ch.cec.ircontrol.storage.PageStorage;

/**
 * The pages of the files dir and the devices they declare, as the setup sees them. Loaded on first use,
 * dropped by release() and attach(). Setup.cfg (not .xml, so no page ID can take it) keeps the navigation offer.
 */
public class SetupRegistry implements LayoutContainer {
    private static final String FILE = "Setup.cfg";
    private static SetupRegistry instance;
    private List<PageModel> pages;
    private final Map<Device, String> devices = new LinkedHashMap<>();
    private boolean navigation = true;
    private int state;

    public static synchronized SetupRegistry getInstance() {
        if (instance == null) {
            instance = new SetupRegistry();
        }
        return instance;
    }

    /** The files may have changed since the last load: they are read again on the next use. */
    public synchronized void attach(Activity activity) {
        pages = null;
    }

    public synchronized void release() {
        if (instance == this) {
            instance = null;
        }
    }

    private synchronized List<PageModel> pages() {
        if (pages == null) {
            pages = new ArrayList<>();
            devices.clear();
            Element setup = PageStorage.read(FILE);
            navigation = setup == null || !"false".equals(setup.getAttribute("navigation"));
            Set<String> subpages = new HashSet<>();
            for (Map.Entry<String, Element> file : PageStorage.pages().entrySet()) {
                pages.add(new PageModel(file.getKey(), file.getValue()));
                for (Node n = file.getValue().getFirstChild(); n != null; n = n.getNextSibling()) {
                    String subpage = ControlParser.subpageFile(n);
                    if (subpage != null) {
                        subpages.add(subpage);
                    }
                }
            }
            for (PageModel page : pages.toArray(new PageModel[0])) {
                if (subpages.contains(page.getFileName())) {
                    pages.remove(page);
                    continue;
                }
                try {
                    PageLayoutLoader loader = new PageLayoutLoader(this, page.getFileName());
                    loader.loadElements(null, null);
                    page.setEditable(loader.isEditable());
                } catch (RuntimeException e) {
                    Logger.error("Devices of " + page.getFileName() + " not read", LogLevel.FILESYSTEM, e);
                }
            }
        }
        return pages;
    }

    public void addDevice(Device device) {
        devices.put(device, null);
    }

    /** A file read twice (included by several pages, or a page of its own too) declares its devices once. */
    public void addDeviceSource(Device device, String source) {
        for (Map.Entry<Device, String> known : devices.entrySet()) {
            if (known.getKey() != device && source.equals(known.getValue()) && Objects.equals(known.getKey().getName(), device.getName())) {
                devices.remove(device);
                return;
            }
        }
        devices.put(device, source);
    }

    public Device[] getDevices() {
        pages();
        return devices.keySet().toArray(new Device[0]);
    }

    public String getDeviceSource(Device device) {
        return devices.get(device);
    }

    public PageModel[] getPages() {
        return pages().toArray(new PageModel[0]);
    }

    public PageModel getPage(String fileName) {
        for (PageModel page : pages()) {
            if (page.getFileName().equals(fileName)) {
                return page;
            }
        }
        return null;
    }

    /** A listed page, or a blank one for an ID that another file of the files dir (a subpage, Devices.xml …) takes. */
    public PageModel findPage(String id) {
        PageModel page = getPage(id);
        return page == null && PageStorage.file(id).isFile() ? new PageModel() : page;
    }

    public void addPage(PageModel page) {
        if (!pages().contains(page)) {
            pages.add(page);
        }
    }

    public void removePage(PageModel page) {
        pages().remove(page);
    }

    /** Gives the copy the content of the page it duplicates; the copy keeps its own id and name. */
    public void replacePage(PageModel page, PageModel copy) {
        copy.copyContent(page);
    }

    public boolean hasNavigation() {
        pages();
        return navigation;
    }

    public void setNavigation(boolean navigation) {
        pages();
        this.navigation = navigation;
    }

    /** 4 = changed: the next save() writes Setup.cfg. */
    public void setState(int state) {
        this.state = state;
    }

    public void save() {
        if (state != 4) {
            return;
        }
        try {
            PageStorage.write(PageStorage.file(FILE), "<Setup navigation=\"" + navigation + "\"/>\n");
            state = 0;
        } catch (IOException e) {
            Logger.error("Setup not saved", LogLevel.FILESYSTEM, e);
        }
    }
}
