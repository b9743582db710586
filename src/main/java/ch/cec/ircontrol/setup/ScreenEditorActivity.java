/*
 * Builds an editing view of one page fragment. The page is looked up by the file name passed in
 * the intent, and its fragments are loaded. The chosen fragment's XML is wrapped in a single Items
 * root so that it parses as one document. Each parsed element becomes an editor control, scaled
 * against the page's own base width and height rather than the device's. Composites recurse, so
 * their items become child controls of a container control.
 */
package ch.cec.ircontrol.setup;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import ch.cec.ircontrol.core.ControlParser;
import ch.cec.ircontrol.core.LoadConfig;
import ch.cec.ircontrol.setup.controls.ContainerControl;
import ch.cec.ircontrol.setup.controls.Control;
import ch.cec.ircontrol.widget.CompositeWidget;
import ch.cec.ircontrol.widget.Dimens;
import ch.cec.ircontrol.widget.ViewElement;

/** Page editor: the widgets of one fragment ("fragment") of a page ("page" = file name) as editor controls. */
public class ScreenEditorActivity extends Activity {
    private PageModel page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = SetupRegistry.getInstance().getPage(getIntent().getStringExtra("page"));
        // Loads the fragments from the page file if they are not in memory yet.
        page.setState(2);
        ControlFactory fragment = page.getFragment((FragmentType) getIntent().getSerializableExtra("fragment"));
        RelativeLayout layout = new RelativeLayout(this);
        String xml = "<Items>" + fragment.getXml() + "</Items>";
        ControlParser parser = new ControlParser(xml);
        parser.parse(null, null, xml);
        Dimens dimens = new Dimens(page.getWidth(), page.getHeight(), Dimens.density());
        LoadConfig config = new LoadConfig();
        for (ViewElement element : parser.getElements()) {
            layout.addView(createControl(element, dimens, config));
        }
        setContentView(layout);
    }

    /** A composite's control holds the controls of its elements. */
    private Control createControl(ViewElement element, Dimens dimens, LoadConfig config) {
        Control control = ControlFactory.create(element, dimens, config, this);
        // Only container controls receive children. The cast requires their element to be a
        // CompositeWidget, and its items are turned into controls depth first.
        if (control instanceof ContainerControl) {
            for (ViewElement child : ((CompositeWidget) element).getElements()) {
                ((ContainerControl) control).addChild(createControl(child, dimens, config), child);
            }
        }
        return control;
    }

    public PageModel getPageModel() {
        return page;
    }
}
