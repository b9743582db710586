/*
 * Turns a page file or XML text into widget objects and device registrations, then builds the
 * widgets' views. parse walks the root's children: top-level widgets go to PAGE, fragment elements
 * (FragmentType names) put their children into that fragment's Container, and fragment elements
 * with a file attribute are only recorded as subpages. Device elements register in DeviceRegistry,
 * and Include parses the named file in its own parser, so init alone, with no layout, fills the
 * registry. Callers attach layouts to containers and call build, which attaches each widget and
 * loads the page of each PageProxy into its view; release detaches them again.
 */
package ch.cec.ircontrol.core;

import android.view.View;
import android.widget.RelativeLayout;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ch.cec.ircontrol.device.Device;
import ch.cec.ircontrol.mystrom.MyStromButton;
import ch.cec.ircontrol.page.PageListener;
import ch.cec.ircontrol.setup.FragmentType;
import ch.cec.ircontrol.setup.proxy.PageProxy;
import ch.cec.ircontrol.storage.PageStorage;
import ch.cec.ircontrol.util.XmlUtil;
import ch.cec.ircontrol.widget.*;

/**
 * Reads a page file (or XML text) into ViewElements per fragment and lays their views into the
 * layouts attached to the fragments' containers.
 */
public class ControlParser {

    /**
     * ELEMENT is the only mode; it is passed down through parseElement's recursion.
     */
    public enum ParseMode {
        ELEMENT
    }

    /**
     * The layout a fragment's widgets are built into.
     */
    public class Container {
        /**
         * Top-level widgets of this fragment in document order; the children of a composite live
         * in that composite instead.
         */
        private final List<ViewElement> elements = new ArrayList<>();
        /**
         * Null until attachTo is called; build skips the container while it is null, and release
         * sets it back to null.
         */
        private RelativeLayout layout;

        public void attachTo(RelativeLayout layout) {
            this.layout = layout;
        }
    }

    /**
     * Maps an XML element name to its widget class, and several names may share one class. Each
     * class needs a public (ViewElement, Node) constructor, which createWidget calls by
     * reflection.
     */
    private static final Map<String, Class<? extends ViewElement>> WIDGETS = new HashMap<>();

    static {
        WIDGETS.put("Text", TextWidget.class);
        WIDGETS.put("Button", ButtonWidget.class);
        WIDGETS.put("ImageButton", ButtonWidget.class);
        WIDGETS.put("TextButton", TextButtonWidget.class);
        WIDGETS.put("EditText", EditTextWidget.class);
        WIDGETS.put("ImageView", ImageViewWidget.class);
        WIDGETS.put("VideoView", VideoWidget.class);
        WIDGETS.put("Wheel", WheelWidget.class);
        WIDGETS.put("Slider", SliderWidget.class);
        WIDGETS.put("PowerSwitchMyStrom", PowerSwitchWidget.class);
        WIDGETS.put("ProgressBar", ProgressBarWidget.class);
        WIDGETS.put("TVList", TvListWidget.class);
        WIDGETS.put("DeviceList", DeviceListWidget.class);
        WIDGETS.put("BluesoundDeviceList", DeviceListWidget.class);
        WIDGETS.put("AlbumList", AlbumListWidget.class);
        WIDGETS.put("ZapControl", ZapControlWidget.class);
        WIDGETS.put("Composite", CompositeWidget.class);
        WIDGETS.put("WasteBin", WasteBinWidget.class);
        WIDGETS.put("PageProxy", PageProxy.class);
        WIDGETS.put("ViewLink", ViewLinkWidget.class);
        WIDGETS.put("TabControl", TabControlWidget.class);
        WIDGETS.put("PageMenu", PageMenuWidget.class);
        WIDGETS.put("WebView", WebViewWidget.class);
        WIDGETS.put("NavigatorPad", NavigatorPadWidget.class);
        WIDGETS.put("RotaryWheel", RotaryWheelWidget.class);
    }

    /**
     * A file name, inline XML, or null, as the first constructor describes.
     */
    private final String source;
    private Dimens dimens;
    private LoadConfig config;
    /**
     * All top-level widgets across all fragments, as returned by getElements.
     */
    private final List<ViewElement> elements = new ArrayList<>();
    /**
     * Filled lazily by getContainer, so only fragments that appeared in the file or were asked for
     * have a container.
     */
    private final Map<FragmentType, Container> containers = new EnumMap<>(FragmentType.class);
    private final List<String> subpages = new ArrayList<>();
    /**
     * Child parsers set with setParser, released together with this one. Valid indexes are 0 to 2.
     */
    private final ControlParser[] parsers = new ControlParser[3];
    private final List<PageListener> pageListeners = new ArrayList<>();
    /**
     * The fragment under which parseElement files new top-level widgets; parse sets it as it walks
     * the root.
     */
    private FragmentType fragment = FragmentType.PAGE;
    /**
     * Set by every parse, even one that fails, so attachLayout does not parse a second time.
     */
    private boolean parsed;

    /**
     * @param source a page file name (files dir, see PageStorage.file), XML
     *            text when it starts with '<', or null for an empty page.
     */
    public ControlParser(String source) {
        // With no dimens, this.dimens stays null until a later call passes some.
        this(source, null, new LoadConfig());
    }

    public ControlParser(String source, Dimens dimens, LoadConfig config) {
        this.source = source;
        this.dimens = dimens;
        this.config = config;
    }

    public void init() {
        // Without a layout nothing is built; the parsed widgets wait for attach or build.
        parse(dimens, null, ParseMode.ELEMENT);
    }

    /**
     * Parses with these dimens and builds the PAGE widgets into layout straight away.
     */
    public void loadElements(Dimens dimens, RelativeLayout layout) {
        parse(dimens, layout, ParseMode.ELEMENT);
    }

    public void parse(Dimens dimens, RelativeLayout layout, ParseMode mode) {
        parse(dimens, layout, mode, null);
    }

    public void parse(Dimens dimens, RelativeLayout layout, String xml) {
        parse(dimens, layout, ParseMode.ELEMENT, xml);
    }

    /**
     * Builds the model; with a layout, the page's widgets are also built into it.
     */
    private void parse(Dimens dimens, RelativeLayout layout, ParseMode mode, String xml) {
        // A null argument keeps the dimens set earlier.
        if (dimens != null) {
            this.dimens = dimens;
        }
        // Earlier results are cleared so that a second parse does not double the widgets.
        // Containers and their layouts are kept.
        elements.clear();
        subpages.clear();
        for (Container container : containers.values()) {
            container.elements.clear();
        }
        // Marked before reading, so a failed read still counts as parsed.
        parsed = true;
        // An explicit xml argument takes precedence over source. open returns null for a null
        // source, which leaves the page empty.
        try (InputStream in = xml != null ? text(xml) : open()) {
            if (in != null) {
                // For a root holding <Button/>, <HEADER><Text/></HEADER> and <PAGE file="p.xml"/>,
                // the Button goes to PAGE, the Text to HEADER, and p.xml only into subpages.
                for (Node node : children(XmlUtil.parse(in).getDocumentElement())) {
                    FragmentType type = fragmentType(node.getNodeName());
                    String file = subpageFile(node);
                    if (type == null) {
                        // Reset to PAGE for each top-level widget, because an earlier fragment
                        // element left fragment set to its own type.
                        fragment = FragmentType.PAGE;
                        parseElement(null, layout, mode, node);
                    } else if (file != null) {
                        subpages.add(file);
                    } else {
                        fragment = type;
                        for (Node child : children(node)) {
                            parseElement(null, layout, mode, child);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure while reading, parsing or constructing a widget ends the walk and is
            // logged here. Widgets created before the failure are kept.
            Logger.error("Cannot read page " + source, LogLevel.FILESYSTEM, e);
        }
        // With a layout, PAGE is attached to it and build runs over every container that has a
        // layout, including any attached earlier.
        if (layout != null) {
            getContainer(FragmentType.PAGE).attachTo(layout);
            build();
        }
    }

    private InputStream open() throws Exception {
        if (source == null) {
            return null;
        }
        // A source starting with '<' is inline XML; any other source is a name resolved by
        // PageStorage.file.
        if (source.startsWith("<")) {
            return text(source);
        }
        return new FileInputStream(PageStorage.file(source));
    }

    private static InputStream text(String xml) {
        return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
    }

    /** The file that a fragment element names (SUBPAGE1 file="…"), or null: such a file is a subpage, no page of its own. */
    public static String subpageFile(Node node) {
        // Returns null for any node whose name is not a FragmentType, without reading its
        // attributes.
        return fragmentType(node.getNodeName()) == null ? null : XmlUtil.getAttribute(node, "file");
    }

    public static FragmentType fragmentType(String name) {
        // An exact, case-sensitive match on the constant's name, so a widget name such as "Button"
        // yields null.
        for (FragmentType type : FragmentType.values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Keeps only element nodes, dropping the text, whitespace and comment nodes between them.
     */
    private static List<Node> children(Node node) {
        List<Node> result = new ArrayList<>();
        NodeList list = node.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
                result.add(list.item(i));
            }
        }
        return result;
    }

    protected void parseElement(ViewElement parentView, RelativeLayout layout, ParseMode type, Node node) {
        ViewElement element = createWidget(parentView, layout, node);
        if (element == null) {
            return;
        }
        // Children of a composite are added only to that composite, not to elements or a
        // container, so build attaches just the composite.
        if (parentView instanceof CompositeWidget) {
            ((CompositeWidget) parentView).add(element);
        } else {
            elements.add(element);
            getContainer(fragment).elements.add(element);
        }
        // Recurses with a null layout because children are built as part of their composite.
        if (element instanceof CompositeWidget) {
            for (Node child : children(node)) {
                parseElement(element, null, type, child);
            }
        }
    }

    /**
     * @return the widget for the node, or null for Device, Include and unknown elements.
     */
    protected ViewElement createWidget(ViewElement parentView, RelativeLayout layout, Node xmlElement) {
        String name = xmlElement.getNodeName();
        // Device and Include are handled only for their side effects and yield no widget.
        if (name.equals("Device")) {
            parseDevice(xmlElement);
            return null;
        }
        if (name.equals("Include")) {
            // The included file is parsed in a separate parser that is then dropped together with
            // its widgets; the devices it registered remain.
            new ControlParser(XmlUtil.getAttribute(xmlElement, "file")).init();
            return null;
        }
        Class<? extends ViewElement> type = WIDGETS.get(name);
        // Unknown element names are skipped without a log entry.
        if (type == null) {
            return null;
        }
        try {
            // A missing constructor, or one that throws, becomes an IllegalStateException, which
            // parse catches and logs, ending the read of the page.
            return type.getConstructor(ViewElement.class, Node.class).newInstance(parentView, xmlElement);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    protected Device parseDevice(Node node) {
        // A type attribute of "MyStromButton" selects that subclass; any other type, or none,
        // gives a plain Device.
        Device device = "MyStromButton".equals(XmlUtil.getAttribute(node, "type")) ? new MyStromButton(node) : new Device(node);
        DeviceRegistry.getInstance().register(device);
        return device;
    }

    public Container getContainer(FragmentType type) {
        Container container = containers.get(type);
        // Created on first request and kept, so a later attachTo on the same type reaches the same
        // container.
        if (container == null) {
            container = new Container();
            containers.put(type, container);
        }
        return container;
    }

    /**
     * Builds the widgets' views into the layouts attached to their fragments' containers.
     */
    public void build() {
        // An EnumMap iterates in FragmentType declaration order, so fragments are built in that
        // order.
        for (Container container : containers.values()) {
            if (container.layout != null) {
                build(container.elements, container.layout);
            }
        }
    }

    private void build(List<ViewElement> widgets, RelativeLayout layout) {
        for (ViewElement element : widgets) {
            element.attach(dimens, config, layout);
            // The view of a PageProxy is taken to be a RelativeLayout, and the page it names is
            // loaded into it right after attach.
            if (element instanceof PageProxy) {
                onLayoutReady((RelativeLayout) element.getView(), (PageProxy) element);
            }
        }
    }

    /**
     * Builds a fragment's widgets into the layout on the layout's thread.
     */
    public void attach(final FragmentType type, final RelativeLayout layout) {
        // post defers the attach and build to the layout's message queue, so no views exist yet
        // when this method returns.
        layout.post(() -> {
            getContainer(type).attachTo(layout);
            build(getContainer(type).elements, layout);
        });
    }

    /**
     * Like attach, with these dimens, reading the page first if init has not.
     */
    public void attachLayout(Dimens dimens, RelativeLayout layout, FragmentType type) {
        // Set before init, so a first parse here uses these dimens.
        this.dimens = dimens;
        // Parses only when no parse has run yet; a page already parsed is not read again.
        if (!parsed) {
            init();
        }
        attach(type, layout);
    }

    /**
     * Shows the page file named by the proxy inside its layout.
     */
    protected void onLayoutReady(RelativeLayout layout, PageProxy pageProxy) {
        // The nested page shares this page's dimens and LoadConfig.
        ControlParser page = new ControlParser(pageProxy.getPage(), dimens, config);
        page.init();
        page.getContainer(FragmentType.PAGE).attachTo(layout);
        page.build();
    }

    public void release() {
        // Detaches every top-level widget and drops the layouts so that a later build skips them,
        // then releases the child parsers. The parsed elements stay, so attach can build them
        // again.
        for (Container container : containers.values()) {
            for (ViewElement element : container.elements) {
                element.detach();
            }
            container.layout = null;
        }
        for (ControlParser parser : parsers) {
            if (parser != null) {
                parser.release();
            }
        }
    }

    public void onTick(long timeMillis) {
    }

    public void addPageListener(PageListener listener) {
        pageListeners.add(listener);
    }

    public void setParser(int index, ControlParser parser) {
        // An index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        parsers[index] = parser;
    }

    public String[] getSubpages() {
        return subpages.toArray(new String[0]);
    }

    public ViewElement[] getElements() {
        return elements.toArray(new ViewElement[0]);
    }

    public View getRootView() {
        // The layout attached to PAGE, or null before one is attached.
        Container page = containers.get(FragmentType.PAGE);
        return page == null ? null : page.layout;
    }

    public String getSource() {
        return source;
    }

    public Dimens getDimens() {
        return dimens;
    }

    public LoadConfig getConfig() {
        return config;
    }

    /**
     * Returns the same object as getConfig.
     */
    public LoadConfig getLoadConfig() {
        return config;
    }

    public void setLoadConfig(LoadConfig config) {
        this.config = config;
    }

    protected LayoutContainer getPageModel() {
        // Returns null in this class.
        return null;
    }
}
