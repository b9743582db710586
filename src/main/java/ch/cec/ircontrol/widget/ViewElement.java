/*
 * Holds one page-file XML element as its tag plus an insertion-ordered attribute map and turns it
 * into a positioned Android view. The constructor copies every attribute once. attach then calls
 * the subclass's createView, sets layout params from x, y, width and height, and adds the view to
 * a RelativeLayout, detaching any earlier view first. Shared helpers such as label, image, list
 * and pad build views from the attributes. toXml writes the tag and attributes back out, and clone
 * gives the copy its own attribute map.
 */
package ch.cec.ircontrol.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.util.LinkedHashMap;
import java.util.Map;

import ch.cec.ircontrol.core.LoadConfig;
import ch.cec.ircontrol.net.PictureRepository;
import ch.cec.ircontrol.util.XmlUtil;

/**
 * A widget of a page file: the element's name and attributes (name, x, y, width, height in page
 * px, text, picture, textSize), and the Android view made from them.
 */
public abstract class ViewElement implements Cloneable {

    public interface OnChange {
        void notifyChanged();
    }

    protected ViewElement parent;
    private final String tag;
    /**
     * LinkedHashMap keeps attributes in document order, so toXml writes them back in the order
     * they were read.
     */
    private Map<String, String> attributes = new LinkedHashMap<>();
    /**
     * The view made by the last attach. It is null before attach, after detach and in clones.
     */
    private View view;
    /**
     * The dimens last passed to layoutParams. It may be null.
     */
    private Dimens dimens;
    private OnChange onChange;

    public ViewElement(ViewElement parent, Node node) {
        this.parent = parent;
        tag = node.getNodeName();
        NamedNodeMap map = node.getAttributes();
        // Values are stored as raw strings. number parses them only when read, so a malformed
        // number fails at that point, not here.
        for (int i = 0; i < map.getLength(); i++) {
            attributes.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
        }
    }

    /**
     * Makes this element's view; positions and sizes are set by the caller.
     */
    public abstract View createView(Context context, Dimens dimens);

    /**
     * Puts a new view of this element into the layout, replacing the view it had.
     */
    public void attach(Dimens dimens, LoadConfig config, RelativeLayout layout) {
        // Detaching first keeps a repeated attach from leaving the old view in the layout. If
        // createView then throws, this element is left with no view.
        detach();
        view = createView(layout.getContext(), dimens);
        // layoutParams also records dimens, which getDimens later returns.
        view.setLayoutParams(layoutParams(dimens));
        layout.addView(view);
    }

    public void detach() {
        // A view never added, or already removed, has no parent. Only the removal is skipped; the
        // reference is still cleared.
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }

    /**
     * Position and size scaled by the dimens (unscaled when null), which this element keeps as
     * the dimens it is laid out with.
     */
    public RelativeLayout.LayoutParams layoutParams(Dimens dimens) {
        this.dimens = dimens;
        // A missing width or height falls back to WRAP_CONTENT, which is still passed through
        // clampDimensionSize when dimens is set.
        int w = number("width", RelativeLayout.LayoutParams.WRAP_CONTENT);
        int h = number("height", RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams params = dimens == null ? new RelativeLayout.LayoutParams(w, h)
                : new RelativeLayout.LayoutParams(dimens.clampDimensionSize(w), dimens.clampDimensionSize(h));
        // Without dimens, x="40" y="300" gives margins of 40 and 300 px. With dimens, each value
        // goes through clampDimension first.
        params.leftMargin = dimens == null ? number("x", 0) : dimens.clampDimension(number("x", 0));
        params.topMargin = dimens == null ? number("y", 0) : dimens.clampDimension(number("y", 0));
        return params;
    }

    public String toXml(String indent) {
        StringBuilder xml = new StringBuilder(indent).append('<').append(tag);
        for (Map.Entry<String, String> a : attributes.entrySet()) {
            // Each value is escaped with XmlUtil.escape. Keys are written as stored, having come
            // from parsed attribute names.
            xml.append(' ').append(a.getKey()).append("=\"").append(XmlUtil.escape(a.getValue())).append('"');
        }
        String inner = innerXml(indent + "\t");
        // An empty innerXml gives a self-closing tag. Otherwise the children, indented one tab
        // deeper, sit between the open and close tags. Every line ends with CRLF.
        return xml.append(inner.isEmpty() ? "/>\r\n" : ">\r\n" + inner + indent + "</" + tag + ">\r\n").toString();
    }

    protected String innerXml(String indent) {
        // Subclasses with children override this. The base element has none, which makes toXml
        // self-close.
        return "";
    }

    @Override
    public ViewElement clone() {
        try {
            // super.clone copies fields shallowly, so the map is replaced with a copy and view is
            // cleared. parent, dimens and onChange remain shared with the original.
            ViewElement copy = (ViewElement) super.clone();
            copy.attributes = new LinkedHashMap<>(attributes);
            copy.view = null;
            return copy;
        } catch (CloneNotSupportedException e) {
            // This cannot happen in practice, since the class implements Cloneable.
            throw new IllegalStateException(e);
        }
    }

    public String getName() {
        // Returns null when the element has no name attribute.
        return attribute("name");
    }

    public View getView() {
        return view;
    }

    public Dimens getDimens() {
        return dimens;
    }

    public OnChange getOnChange() {
        return onChange;
    }

    public void setOnChange(OnChange onChange) {
        this.onChange = onChange;
    }

    protected String attribute(String name) {
        return attributes.get(name);
    }

    protected int number(String name, int otherwise) {
        String value = attributes.get(name);
        // Surrounding whitespace is trimmed, so " 100 " reads as 100. A value such as "1.5" throws
        // NumberFormatException.
        return value == null ? otherwise : Integer.parseInt(value.trim());
    }

    /**
     * The text attribute split at commas: the items of list, tab and menu widgets.
     */
    protected String[] items() {
        String text = attribute("text");
        // Items are not trimmed, so "A, B" gives "A" and " B". Trailing empties are dropped, so
        // "A,B," gives two items. An empty text gives one empty item, and a missing one gives
        // none.
        return text == null ? new String[0] : text.split(",");
    }

    protected <T extends TextView> T label(T view, Dimens dimens) {
        String text = attribute("text");
        // A missing text attribute becomes an empty string.
        view.setText(text == null ? "" : text);
        int size = number("textSize", 40);
        // Sizes are raw pixels: an absent textSize gives 40 px, or dimens.scaleValue(40) when
        // dimens is given.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimens == null ? size : dimens.scaleValue(size));
        return view;
    }

    protected Bitmap picture() {
        String name = attribute("picture");
        // The name is resolved through PictureRepository to a file path and decoded. A missing
        // attribute gives null, and decodeFile also returns null for a file it cannot decode.
        return name == null ? null : BitmapFactory.decodeFile(PictureRepository.getInstance().getFile(name).getPath());
    }

    protected <T extends ImageView> T image(T view) {
        view.setImageBitmap(picture());
        // FIT_CENTER scales the bitmap to fit inside the view while keeping its aspect ratio.
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return view;
    }

    protected ListView list(Context context, String[] items) {
        ListView list = new ListView(context);
        // simple_list_item_1 shows each item as one line of text, in array order.
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        return list;
    }

    protected GridLayout pad(Context context, int columns, String... labels) {
        GridLayout grid = new GridLayout(context);
        // Buttons fill the grid row by row in label order, so with three columns the first three
        // labels make the first row.
        grid.setColumnCount(columns);
        for (String text : labels) {
            Button button = new Button(context);
            button.setText(text);
            grid.addView(button);
        }
        return grid;
    }
}
