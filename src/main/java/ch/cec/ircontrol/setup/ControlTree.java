/*
 * Builds an editable design-time copy of a container's control tree and writes the edited copy
 * back. createControls walks the owner's controls depth-first, making a fresh control from a
 * cloned widget for each one and adding it to the given panel or to the copied parent. The copies
 * are recorded per source container in childrenByParent, and mappingByParent links each copy back
 * to its source. add, remove and insert then edit the owner's list of copies. reload serializes
 * those copies to XML, clears the owner and rebuilds its children from the parsed XML.
 */
package ch.cec.ircontrol.setup;

import android.widget.RelativeLayout;

import ch.cec.ircontrol.core.ControlParser;
import ch.cec.ircontrol.core.LoadConfig;
import ch.cec.ircontrol.design.ControlHost;
import ch.cec.ircontrol.setup.controls.ContainerControl;
import ch.cec.ircontrol.setup.controls.Control;
import ch.cec.ircontrol.widget.CompositeWidget;
import ch.cec.ircontrol.widget.Dimens;
import ch.cec.ircontrol.widget.ViewElement;
import ch.cec.ircontrol.widget.WidgetGroup;

import java.util.ArrayList;
import java.util.HashMap;

public class ControlTree implements ControlContainer, ControlHost {

	private ContainerControl owner;
	/**
	 * Keyed by the source container (the owner or a nested source container); each list holds the
	 * copies made for that container's children, in source order.
	 */
	private HashMap<ContainerControl, ArrayList<Control>> childrenByParent;
	/**
	 * For each source container, maps every copy back to the source control it was made from.
	 */
	private HashMap<ContainerControl, HashMap<Control, Control>> mappingByParent;
	/**
	 * Set only by markDirty; reset leaves it as it is.
	 */
	private boolean dirty = false;
	
	public ControlTree(ContainerControl owner) {
		childrenByParent = new HashMap<ContainerControl, ArrayList<Control>>();
		mappingByParent = new HashMap<ContainerControl,  HashMap<Control, Control>>();
		this.owner = owner;
	}

	
	@Override
	public Control[] getControls() {
		// Returns the owner's copies, including later adds, removals and inserts; createControls
		// must have run first, since only it puts the owner's list into the map.
		ArrayList<Control> controls = childrenByParent.get(owner);
		return controls.toArray(new Control[controls.size()]);
	}

	/**
	 * Rebuilds a container depth-first from its composite widget's elements, attaching each new
	 * control to its parent before descending into it when that control is itself a container.
	 */
	private void buildChildControls(ContainerControl parent) {
		CompositeWidget cw = parent.getWidget();
		for (ViewElement element : cw.getElements()) {
			Control childControl = ControlFactory.create(element, cw.getDimens(), parent.getLoadConfig(), parent.getActivity());
			parent.addChild(childControl, element);
			if (childControl instanceof ContainerControl) {
				buildChildControls((ContainerControl) childControl);
			}
		}	
	}
	
	@Override
	public void onWidgetsLoaded(ViewElement[] widgets) {
	}


	@Override
	public void createControls(Dimens dimens, LoadConfig config, RelativeLayout panel) {
		// Replaces any earlier lists for the owner, so calling this again starts the copy from
		// scratch.
		Control[] controls = owner.getControls();
		ArrayList<Control> children = new ArrayList<>();
		childrenByParent.put(owner, children);
		HashMap<Control, Control> mapping = new HashMap<>();
		mappingByParent.put(owner, mapping);

		if (controls.length > 0) {
			for (Control item : controls) {
				// Each copy works on a cloned widget rather than the source's widget, so edits in
				// the editor go to the copy.
				ViewElement itemWidget = item.getWidget().clone();
				Control itemControl = ControlFactory.create(itemWidget, dimens, config, panel.getContext());
				itemControl.init(dimens, config, itemWidget);
				panel.addView(itemControl);
				if (item instanceof ContainerControl) {
					// Recursion happens before the copy is recorded, so nested lists are filled
					// before the parent's list gets this entry.
					createChildControls(dimens, config, (ContainerControl) item, (ContainerControl) itemControl);
				}
				children.add(itemControl);
				mapping.put(itemControl, item);
			}
		}
	}

	/**
	 * Same steps one level down: copies go into the copied container through addView and
	 * layoutChild, and are recorded under the source container, so every source container in the
	 * tree gets its own entry in both maps.
	 */
	public void createChildControls(Dimens dimens, LoadConfig config, ContainerControl item, ContainerControl itemControl) {
		Control[] controls = item.getControls();
		ArrayList<Control> children = new ArrayList<>();
		childrenByParent.put(item, children);
		HashMap<Control, Control> mapping = new HashMap<>();
		mappingByParent.put(item, mapping);

		if (controls.length > 0) {
			for (Control control : controls) {
				ViewElement widget = control.getWidget().clone();
				Control childControl = ControlFactory.create(widget, dimens, config, itemControl.getContext());
				childControl.init(dimens, config, widget);
				itemControl.addView(childControl);
				itemControl.layoutChild(childControl);
				if (control instanceof ContainerControl) {
					createChildControls(dimens, config, (ContainerControl) control, (ContainerControl) childControl);
				}
				children.add(childControl);
				mapping.put(childControl, control);
			}
		}
	}
	
	

	/**
	 * Concatenates the XML of the owner's copies in list order, each indented one tab; with no
	 * copies the result is just the opening and closing Items tags.
	 */
	private String serializeItems() {
		ArrayList<Control> children = childrenByParent.get(owner);
		String xml = "<Items>\r\n";
		for (Control item : children) {
			xml += item.getWidget().toXml("\t");
		}
		xml += "</Items>\r\n";
		return xml;
	}
	
	@Override
	public void onWidgetChanged(WidgetGroup w) {
	}


	@Override
	public String toXml() {
		return owner.getWidget().getName();
	}


	@Override
	public void reload() {
		// The XML is captured from the copies before the owner's children are removed, and is then
		// the only source for the rebuild.
		String items = serializeItems();
		Control[] controls = owner.getControls();
		for (Control control : controls) {
			owner.removeChild(control);
		}
		// The change listener is told after the removal and before the new children are added.
		if (owner.getWidget().getOnChange() != null) {
			owner.getWidget().getOnChange().notifyChanged();
		}		
		ControlParser cp = new ControlParser(items);
		cp.parse(null, null, items);
		ViewElement[] newWidgets = cp.getElements();
		for (ViewElement widget : newWidgets) {
			// Each parsed element becomes a new child of the owner; container children are filled
			// in through buildChildControls.
			Control childControl = ControlFactory.create(widget, owner.getDimens(), owner.getLoadConfig(), owner.getActivity());
			owner.addChild(childControl, widget);
			if (childControl instanceof ContainerControl) {
				buildChildControls((ContainerControl) childControl);
			}
		}	
	}


	@Override
	public int getDesignHeight() {
		// Falls back to the widget's value only when the owner reports 0 and has a widget; e.g.
		// owner 0 with widget 480 gives 480, while owner 300 gives 300 whatever the widget says.
		if (owner.getDesignHeight() == 0 && owner.getWidget() != null) {
			return owner.getWidget().getDesignHeight();
		} else {
			return owner.getDesignHeight();
		}
	}


	@Override
	public int getDesignWidth() {
		// Same fallback rule as getDesignHeight, applied to width.
		if (owner.getDesignWidth() == 0 && owner.getWidget() != null) {
			return owner.getWidget().getDesignWidth();
		} else {
			return owner.getDesignWidth();
		}
	}


	@Override
	public void addControl(Control control) {
		// Add, remove and insert change only the owner's list of copies, not nested lists or the
		// mapping.
		ArrayList<Control> children = childrenByParent.get(owner);
		children.add(control);
	}


	@Override
	public void removeControl(Control item) {
		ArrayList<Control> children = childrenByParent.get(owner);
		children.remove(item);
	}


	@Override
	public void insertControl(Control dropPositionTarget, int index) {
		ArrayList<Control> children = childrenByParent.get(owner);
		// The index follows ArrayList.add rules: it must be from 0 to the current size, and the
		// size appends.
		children.add(index, dropPositionTarget);
	}


	@Override
	public boolean isDirty() {
		return dirty;
	}


	@Override
	public WidgetGroup createWidget() {
		return new WidgetGroup(WidgetType.COMPOSITE);
	}

	@Override
	public WidgetType getType() {
		return WidgetType.COMPOSITE;
	}


	/**
	 * Drops the owner and both maps; methods that use the owner then have none to work on.
	 */
	public void reset() {
		owner = null;
		childrenByParent.clear();
		mappingByParent.clear();			
	}


	@Override
	public void markDirty() {
		dirty = true;
	}
	
}
