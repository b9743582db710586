/*
 * Reads a page layout XML file for the setup screens and turns each node into a widget, a
 * registered device, or a nested load of an included file. loadElements starts the parser in
 * ELEMENT mode. parseElement opens a fresh WidgetGroup and announces it to the optional
 * ControlFactory, then hands the node to the superclass. createWidget maps node names to widget
 * classes, registers the node in the current group and reports new widgets to the same listener,
 * relying on parseElement having set the group first. Devices and included files both feed the
 * shared SetupRegistry, which also serves as the page model.
 */
package ch.cec.ircontrol.setup;

import android.widget.RelativeLayout;

import ch.cec.ircontrol.device.Device;
import ch.cec.ircontrol.util.XmlUtil;
import ch.cec.ircontrol.setup.proxy.PageProxy;
import ch.cec.ircontrol.widget.AlbumListWidget;
import ch.cec.ircontrol.widget.ButtonWidget;
import ch.cec.ircontrol.widget.CompositeWidget;
import ch.cec.ircontrol.widget.Dimens;
import ch.cec.ircontrol.widget.DeviceListWidget;
import ch.cec.ircontrol.widget.EditTextWidget;
import ch.cec.ircontrol.widget.ImageViewWidget;
import ch.cec.ircontrol.widget.NavigatorPadWidget;
import ch.cec.ircontrol.widget.PageMenuWidget;
import ch.cec.ircontrol.widget.PowerSwitchWidget;
import ch.cec.ircontrol.widget.ProgressBarWidget;
import ch.cec.ircontrol.widget.RotaryWheelWidget;
import ch.cec.ircontrol.widget.SliderWidget;
import ch.cec.ircontrol.widget.TabControlWidget;
import ch.cec.ircontrol.widget.TextButtonWidget;
import ch.cec.ircontrol.widget.TextWidget;
import ch.cec.ircontrol.widget.TvListWidget;
import ch.cec.ircontrol.widget.VideoWidget;
import ch.cec.ircontrol.widget.ViewElement;
import ch.cec.ircontrol.widget.ViewLinkWidget;
import ch.cec.ircontrol.widget.WasteBinWidget;
import ch.cec.ircontrol.widget.WebViewWidget;
import ch.cec.ircontrol.widget.WheelWidget;
import ch.cec.ircontrol.widget.WidgetGroup;
import ch.cec.ircontrol.widget.ZapControlWidget;
import ch.cec.ircontrol.core.ControlParser;
import ch.cec.ircontrol.core.LayoutContainer;
import ch.cec.ircontrol.core.LoadConfig;

import org.w3c.dom.Node;

public class PageLayoutLoader extends ControlParser {
    /**
     * Optional receiver of group and widget creation events; when null nobody is told, as with the
     * child loaders made for Include nodes.
     */
    private ControlFactory widgetListener;
    /**
     * Replaced by parseElement for each element and dereferenced by createWidget, so createWidget
     * must not run before some parseElement call has set it.
     */
    private WidgetGroup widgetGroup;
    /**
     * Starts true and only ever goes false, when a NoEdit node holds the text true; nothing sets
     * it back.
     */
    private boolean editable;
    private SetupRegistry registry;

    public PageLayoutLoader(SetupRegistry registry, String xmlFileName) {
        super(xmlFileName);
        editable = true;
        // MAIN load mode is fixed for every loader, including the child loaders created for
        // Include nodes.
        this.setLoadConfig(new LoadConfig(LoadConfig.Mode.MAIN));
        this.registry = registry;
    }

    @Override
    public void onTick(long timeMillis) {
    }

    /**
     * Creates the {@link ViewElement} for an XML node.
     * 
     * @param parentView
     *            - Parent Element
     * @param layout
     *            - RelativeLayout of the parent Element
     * @param xmlElement
     *            - XML Node for the View Element
     * @return the created ViewElement, or NULL when the node creates none.
     */
    @Override
    protected ViewElement createWidget(ViewElement parentView, final RelativeLayout layout, Node xmlElement) {
        ViewElement newWidget = null;

        // An Include node loads another file with a child loader sharing this registry, so devices
        // in that file land in the same place; Macros.xml is skipped. The child gets no widget
        // listener and null dimensions and layout, and the Include node yields no widget and is
        // not registered in the group.
        if (xmlElement.getNodeName().equals("Include")) {
            String file = XmlUtil.getAttribute(xmlElement, "file");
            if ("Macros.xml".equals(file)) {
                return null;
            }
            PageLayoutLoader child = new PageLayoutLoader(registry, file);
            child.loadElements(null, null);
            return null;
        }

        // Device nodes only feed the registry, recording which source file defined each device;
        // with a null device or registry nothing is recorded. No widget results.
        if (xmlElement.getNodeName().equals("Device")) {
            Device device = parseDevice(xmlElement);
            if (device != null && registry != null) {
                registry.addDevice(device);
                registry.addDeviceSource(device, getSource());
            }

            return null;

        }

        // NoEdit compares the node text exactly, so TRUE or text with spaces leaves the page
        // editable; as no widget is made, the node then goes on to registration and the
        // superclass.
        if (xmlElement.getNodeName().equals("NoEdit")) {
            String noEdit = XmlUtil.getText(xmlElement);
            if (noEdit.equals("true")) {
                editable = false;
            }
        } else if (xmlElement.getNodeName().equals("ImageButton")) {
            newWidget = new ButtonWidget(parentView, xmlElement);
        } else if (xmlElement.getNodeName().equals("Text")) {
            newWidget = new TextWidget(parentView, xmlElement);
        } else if (xmlElement.getNodeName().equals("EditText")) {
            newWidget = new EditTextWidget(parentView, xmlElement);
        } else if (xmlElement.getNodeName().equals("TextButton")) {
            newWidget = new TextButtonWidget(parentView, xmlElement);
        } else if (xmlElement.getNodeName().equals("Button")) {
            newWidget = new ButtonWidget(parentView, xmlElement);
        } else if (xmlElement.getNodeName().equals("ImageView")) {
            newWidget = new ImageViewWidget(parentView, xmlElement);
        } else if (xmlElement.getNodeName().equals("VideoView")) {
            newWidget = new VideoWidget(parentView, xmlElement);
        } else if (xmlElement.getNodeName().equals("Wheel")) {
            newWidget = new WheelWidget(parentView, xmlElement);
        } else if (xmlElement.getNodeName().equals("Slider")) {
            newWidget = new SliderWidget(parentView, xmlElement);
        } else if (xmlElement.getNodeName().equals("PowerSwitchMyStrom")) {
            newWidget = new PowerSwitchWidget(parentView, xmlElement);
        } else if (xmlElement.getNodeName().equals("ProgressBar")) {
            newWidget = new ProgressBarWidget(parentView, xmlElement);
        } else if (xmlElement.getNodeName().equals("TVList")) {
            newWidget = new TvListWidget(parentView, xmlElement);
        } else if (xmlElement.getNodeName().equals("DeviceList")) {
            newWidget = new DeviceListWidget(parentView, xmlElement);
        } else if (xmlElement.getNodeName().equals("BluesoundDeviceList")) {
            // BluesoundDeviceList builds the same DeviceListWidget as DeviceList, just as
            // ImageButton and Button both give a ButtonWidget.
            newWidget = new DeviceListWidget(parentView, xmlElement);
        } else if (xmlElement.getNodeName().equals("AlbumList")) {
            newWidget = new AlbumListWidget(parentView, xmlElement);
        } else if (xmlElement.getNodeName().equals("ZapControl")) {
            newWidget = new ZapControlWidget(parentView, xmlElement);
        } else if (xmlElement.getNodeName().equals("Composite")) {
            newWidget = new CompositeWidget(parentView, xmlElement);
        } else if (xmlElement.getNodeName().equals("WasteBin")) {
            newWidget = new WasteBinWidget(parentView, xmlElement);
        } else if (xmlElement.getNodeName().equals("PageProxy")) {
            newWidget = new PageProxy(parentView, xmlElement);
        } else if (xmlElement.getNodeName().equals("ViewLink")) {
            newWidget = new ViewLinkWidget(parentView, xmlElement);
        } else if (xmlElement.getNodeName().equals("TabControl")) {
            newWidget = new TabControlWidget(parentView, xmlElement);
        } else if (xmlElement.getNodeName().equals("PageMenu")) {
            newWidget = new PageMenuWidget(parentView, xmlElement);
        } else if (xmlElement.getNodeName().equals("WebView")) {
            newWidget = new WebViewWidget(parentView, xmlElement);
        } else if (xmlElement.getNodeName().equals("NavigatorPad")) {
            newWidget = new NavigatorPadWidget(parentView, xmlElement);
        } else if (xmlElement.getNodeName().equals("RotaryWheel")) {
            newWidget = new RotaryWheelWidget(parentView, xmlElement);
        }

        // Every node reaching this point is registered, including NoEdit and names this loader
        // does not handle, before the superclass gets a chance at them.
        widgetGroup.register(xmlElement);

        if (newWidget != null) {
            if (widgetListener != null) {
                widgetListener.onWidgetCreated(newWidget);
            }

            // Composite widgets are attached here only when the load config count is above 1.
            if (newWidget instanceof CompositeWidget && getConfig().getCount() > 1) {
                newWidget.attach(getDimens(), getConfig(), layout);
            }

            // TV lists are always attached late with the current dimensions, config and layout.
            if (newWidget instanceof TvListWidget) {
                ((TvListWidget) newWidget).attachLate(getDimens(), getConfig(), layout);
            }
        } else {
            // Unknown names and NoEdit go to the superclass factory, which may still return null.
            newWidget = super.createWidget(parentView, layout, xmlElement);
        }

        return newWidget;
    }

    @Override
    protected void onLayoutReady(RelativeLayout layout, PageProxy pageProxy) {
    }

    public void setWidgetListener(ControlFactory widgetListener) {
        this.widgetListener = widgetListener;
    }

    @Override
    public void loadElements(Dimens dimens, RelativeLayout layout) {
        super.parse(dimens, layout, ParseMode.ELEMENT);
    }

    @Override
    protected void parseElement(ViewElement parentView, RelativeLayout layout, ParseMode type, Node node) {
        // A new group for each element, announced to the listener before the node is handed on to
        // the superclass.
        widgetGroup = new WidgetGroup(widgetListener);
        if (widgetListener != null) {
            widgetListener.onGroupCreated(widgetGroup);
        }
        super.parseElement(parentView, layout, type, node);
    }

    @Override
    protected LayoutContainer getPageModel() {
        // The setup registry doubles as the layout container the parser works against.
        return registry;
    }

    /**
     * Finds an order below every notification page: min starts at -1 and drops to order - 1
     * whenever a notification page's order is at or below it, so the result is -1 unless some
     * notification order is negative, and otherwise one less than the smallest. Orders -1 and -3
     * give -2 then -4; orders 0 and 2 leave -1.
     */
    public int getNotificationIndex() {
        PageModel[] pmodels = registry.getPages();

        int min = -1;
        for (PageModel pm : pmodels) {
            if (PageType.Notification.name().equals(pm.getPageType())) {
                if (pm.getOrder() <= min) {
                    min = pm.getOrder() - 1;
                }
            }
        }
        return min;
    }

    public boolean isEditable() {
        return editable;
    }
}
