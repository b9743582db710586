package ch.cec.ircontrol.setup.activity;

import ch.cec.ircontrol.setup.EditState;
import ch.cec.ircontrol.setup.PageModel;
import ch.cec.ircontrol.setup.SetupRegistry;

/**
 * The settings form over a copy of the page set, its type and sizes locked. OK with a name and a free ID saves
 * the copy ("id.xml") and calls onConfirm, and getNewPage then gives it.
 */
public class PageInputDialog extends PageActionDialog {

	@Override
	public void show() {
		PageModel copy = new PageModel();
		SetupRegistry.getInstance().replacePage(page, copy);
		show(copy, EditState.create, "Duplicate Page");
	}
}
