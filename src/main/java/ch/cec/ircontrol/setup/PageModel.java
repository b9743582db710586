/*
 * Keeps one page file in memory for the setup. The constructor reads only the root attributes. The
 * child elements are loaded lazily once setState first raises the state to 2 or more. Children
 * that are not fragments are kept as raw XML strings in others. Fragments are held as
 * ControlFactory objects in an EnumMap keyed by FragmentType. load follows a fragment's subpage
 * file reference and takes that file's PAGE element. save does the reverse: it writes the page
 * file plus one file per subpage fragment. reset and copyContent replace the content without
 * reading the file.
 */
package ch.cec.ircontrol.setup;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ch.cec.ircontrol.core.ControlParser;
import ch.cec.ircontrol.storage.PageStorage;
import ch.cec.ircontrol.util.XmlUtil;

/**
 * One page file: its root attributes, the elements that are no fragments (devices, includes, NoEdit) and its
 * fragments. State 2 and above means the fragments are loaded from the file.
 */
public class PageModel {
    public interface ChangeListener {
        void onChange();
    }

    private String id;
    private String name;
    /**
     * The default kind, kept when the root has no type attribute; reset chooses the blank
     * fragments by this name.
     */
    private String pageType = PageType.Normal.name();
    /**
     * Default base size, used by the no-arg constructor and when the root has no width or height
     * attribute.
     */
    private int width = 1080;
    private int height = 1920;
    private int order;
    private boolean enabled;
    private String description = "";
    /**
     * 0 after the no-arg constructor, 1 after the root attributes are read, 2 or more once the
     * fragments are in memory. Only a move from below 2 to 2 or more triggers load.
     */
    private int state;
    /**
     * Handed to every ControlFactory created afterwards, so it must be set before load for loaded
     * fragments to pick it up.
     */
    private boolean editable = true;
    /**
     * Direct child elements that are no fragments, each serialized by PageStorage.toXml. save
     * writes them back, indented two spaces, before the fragments.
     */
    private final List<String> others = new ArrayList<>();
    /**
     * At most one fragment per type. Iteration follows FragmentType declaration order, which is
     * also the order save writes them in.
     */
    private final EnumMap<FragmentType, ControlFactory> fragments = new EnumMap<>(FragmentType.class);
    private ChangeListener changeListener;

    public PageModel() {
    }

    /** A page read from its file's root element; the fragments are loaded by setState(2). */
    public PageModel(String fileName, Element root) {
        id = fileName;
        // DOM getAttribute returns an empty string for a missing attribute, so name and
        // description become "" rather than null.
        name = root.getAttribute("name");
        if (root.hasAttribute("type")) {
            pageType = root.getAttribute("type");
        }
        // Missing attributes keep the current defaults (1080 by 1920); a missing order falls back
        // to 0.
        width = number(root, "width", width);
        height = number(root, "height", height);
        order = number(root, "order", 0);
        // Only the exact value "true" enables the page; a missing attribute or "TRUE" gives false.
        enabled = "true".equals(root.getAttribute("enabled"));
        description = root.getAttribute("description");
        state = 1;
    }

    /**
     * The value is trimmed first, so " 12 " gives 12. A present but non-numeric value such as
     * "abc" throws NumberFormatException out of the constructor.
     */
    private static int number(Element e, String attribute, int missing) {
        return e.hasAttribute(attribute) ? Integer.parseInt(e.getAttribute(attribute).trim()) : missing;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The id doubles as the file name that load and save pass to PageStorage.
     */
    public String getFileName() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return name;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public String getKind() {
        return pageType;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * The base size and the width/height are the same fields, so the plain and Base accessors are
     * interchangeable.
     */
    public int getBaseWidth() {
        return width;
    }

    public void setBaseWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getBaseHeight() {
        return height;
    }

    public void setBaseHeight(int height) {
        this.height = height;
    }

    public int getOrder() {
        return order;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getDescription() {
        return description;
    }

    /** False for a page whose file says NoEdit: its fragments are loaded locked. */
    void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Only notifies the single registered listener, if there is one; nothing is written here.
     */
    public void commitEdit() {
        if (changeListener != null) {
            changeListener.onChange();
        }
    }

    /**
     * Synchronized so that two callers raising the state together cannot both run load. From state
     * 1, setState(2) loads and a later setState(3) does not. setState(1) followed by setState(2)
     * reloads from the file.
     */
    public synchronized void setState(int state) {
        if (state >= 2 && this.state < 2) {
            load();
        }
        // Set after load, so the requested value overwrites the 2 that reset may have stored when
        // the file was missing.
        this.state = state;
    }

    public ControlFactory getFragment(FragmentType type) {
        return fragments.get(type);
    }

    /**
     * Returns a new array on each call, in FragmentType order; changing the array does not change
     * the page.
     */
    public ControlFactory[] getFragments() {
        return fragments.values().toArray(new ControlFactory[0]);
    }

    public void addFragment(FragmentType type) {
        if (!fragments.containsKey(type)) {
            // An existing fragment of this type keeps its content. A new one starts with empty XML
            // and the current editable flag.
            fragments.put(type, new ControlFactory(type, "", editable));
        }
    }

    public void removeFragment(ControlFactory fragment) {
        // Removal is by type, so it also drops a different instance of the same type. For a
        // subpage type, the next save deletes its file.
        fragments.remove(fragment.getType());
    }

    /** Drops the loaded fragments; the next setState(2) reads them from the file again. */
    public void clearFragments() {
        fragments.clear();
        state = 1;
    }

    /** Back to a blank page of its kind: no devices, includes or widgets, only the kind's fragments. */
    public void reset() {
        // Devices and includes are dropped along with the fragments, and editable is set back to
        // true so the new fragments are unlocked.
        others.clear();
        fragments.clear();
        editable = true;
        if (PageType.View.name().equals(pageType)) {
            addFragment(FragmentType.VIEW);
        } else if (PageType.Widget.name().equals(pageType)) {
            addFragment(FragmentType.WIDGET);
        } else if (PageType.Notification.name().equals(pageType)) {
            addFragment(FragmentType.NOTIFICATION);
        } else {
            addFragment(FragmentType.HEADER);
            addFragment(FragmentType.PAGE);
        }
        // Keeps a higher state, and ensures a later setState(2) does not load the file over this
        // blank content.
        state = Math.max(state, 2);
    }

    /** Takes the devices, includes and fragments of another page (a duplicate keeps its own id and name). */
    void copyContent(PageModel source) {
        // Loads the source's fragments first, if it has not loaded them yet, without lowering its
        // state.
        source.setState(Math.max(source.state, 2));
        pageType = source.pageType;
        width = source.width;
        height = source.height;
        description = source.description;
        editable = source.editable;
        others.clear();
        others.addAll(source.others);
        fragments.clear();
        // The references are copied, so both pages then share the same ControlFactory instances.
        fragments.putAll(source.fragments);
        state = Math.max(state, 2);
    }

    /**
     * When PageStorage.read yields null, the page gets reset's blank fragments instead.
     */
    private void load() {
        Element root = PageStorage.read(id);
        if (root == null) {
            reset();
            return;
        }
        others.clear();
        fragments.clear();
        // Walks direct children only; text and comment nodes are skipped by the Element check.
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                FragmentType type = ControlParser.fragmentType(n.getNodeName());
                String file = ControlParser.subpageFile(n);
                // A child whose node name maps to no fragment type is kept verbatim in others.
                if (type == null) {
                    others.add(PageStorage.toXml(n));
                } else {
                    Element widgets = (Element) n;
                    // A fragment with a file reference takes its widgets from the first PAGE child
                    // of that file. If the file or its PAGE child is missing, the fragment is
                    // empty.
                    if (file != null) {
                        Element sub = PageStorage.read(file);
                        widgets = sub == null ? null : first(sub, FragmentType.PAGE.name());
                    }
                    // If the file has two elements of the same fragment type, the later one
                    // replaces the earlier.
                    fragments.put(type, new ControlFactory(type, widgets == null ? "" : content(widgets), editable));
                }
            }
        }
    }

    /**
     * Returns the first direct child with that node name, or null if there is none.
     */
    private static Element first(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (name.equals(n.getNodeName())) {
                return (Element) n;
            }
        }
        return null;
    }

    /**
     * Each child element goes on its own line, indented four spaces and ending in a newline. For
     * example, two widgets give two such lines, which save wraps between its two-space fragment
     * tags.
     */
    private static String content(Element part) {
        StringBuilder sb = new StringBuilder();
        for (Node n = part.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                sb.append("    ").append(PageStorage.toXml(n)).append('\n');
            }
        }
        return sb.toString();
    }

    /** filesDir/&lt;base&gt;_&lt;TYPE&gt;.xml: the file of a subpage fragment. */
    public String getFragmentPath(String fileName, FragmentType type) {
        // Only a trailing ".xml" is stripped. So "Main.xml" with SUBPAGE1 gives
        // "Main_SUBPAGE1.xml", and "Main" gives the same.
        return PageStorage.file(fileName.replaceAll("\\.xml$", "") + "_" + type.name() + ".xml").getPath();
    }

    /** Writes the page file, and a file of its own for each subpage fragment; drops those of the subpages it no longer has. */
    public void save() {
        // Loads the fragments first, so a page that was never opened is not written back without
        // them.
        setState(Math.max(state, 2));
        // Removes the files of subpage types the page no longer has; delete on a missing file just
        // returns false.
        for (FragmentType type : new FragmentType[] {FragmentType.SUBPAGE1, FragmentType.SUBPAGE2, FragmentType.SUBPAGE3}) {
            if (!fragments.containsKey(type)) {
                new File(getFragmentPath(id, type)).delete();
            }
        }
        // Text attributes are XML-escaped; the numbers and the boolean are written as they are.
        StringBuilder sb = new StringBuilder("<Page name=\"").append(XmlUtil.escape(name))
                .append("\" type=\"").append(XmlUtil.escape(pageType))
                .append("\" width=\"").append(width).append("\" height=\"").append(height)
                .append("\" order=\"").append(order).append("\" enabled=\"").append(enabled)
                .append("\" description=\"").append(XmlUtil.escape(description)).append("\">\n");
        for (String other : others) {
            sb.append("  ").append(other).append('\n');
        }
        try {
            for (ControlFactory fragment : fragments.values()) {
                String type = fragment.getType().name();
                // Subpage fragments go to their own file, wrapped in Page and PAGE elements, which
                // is the shape load reads back through first(sub, PAGE). The page file keeps only
                // a reference element carrying the file's name.
                if (type.startsWith("SUBPAGE")) {
                    File file = new File(getFragmentPath(id, fragment.getType()));
                    PageStorage.write(file, "<Page name=\"" + XmlUtil.escape(name) + "\" width=\"" + width
                            + "\" height=\"" + height + "\">\n  <PAGE>\n" + fragment.getXml() + "  </PAGE>\n</Page>\n");
                    sb.append("  <").append(type).append(" file=\"").append(file.getName()).append("\"/>\n");
                } else {
                    sb.append("  <").append(type).append(">\n").append(fragment.getXml()).append("  </").append(type).append(">\n");
                }
            }
            // The page file is written last, after all subpage files.
            PageStorage.write(PageStorage.file(id), sb.append("</Page>\n").toString());
        } catch (IOException e) {
            // Any failed write aborts the save; subpage files already written stay on disk.
            throw new IllegalStateException("Page " + id + " not saved", e);
        }
    }
}
