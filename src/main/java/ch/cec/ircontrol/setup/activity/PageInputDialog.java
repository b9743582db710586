package ch.cec.ircontrol.setup.activity;

import android.widget.EditText;
import android.widget.RelativeLayout;

import ch.cec.ircontrol.IRControlApplication;
import ch.cec.ircontrol.form.FormBuilder;
import ch.cec.ircontrol.setup.PageModel;
import ch.cec.ircontrol.setup.PanelDialogBase;
import ch.cec.ircontrol.setup.SetupRegistry;
import ch.cec.ircontrol.widget.Dimens;

/**
 * Asks for the name and ID of a copy of the page set. OK with a name and a free ID calls onConfirm, and
 * getNewPage then gives the copy: a new page of that name and ID ("id.xml"), its content still to be taken.
 */
public class PageInputDialog {
	private PageModel page;
	private PageModel newPage;

	public void setPage(PageModel page) {
		this.page = page;
	}

	public void show() {
		PanelDialogBase dlg = new PanelDialogBase(IRControlApplication.getCurrentActivity(),
				Dimens.dp(Dimens.isTablet() ? 560 : 680), Dimens.dp(Dimens.isTablet() ? 280 : 380)) {
			private EditText nameEdit;
			private EditText idEdit;

			@Override
			public void buildContent(RelativeLayout layout, Object data) {
				FormBuilder form = PageActionDialog.createForm(layout);
				form.addLabel("Name");
				nameEdit = form.addTextField("");
				form.setMandatory(nameEdit, true);
				form.nextRow();
				form.addLabel("ID");
				idEdit = form.addTextField("");
				form.setMandatory(idEdit, true);
			}

			@Override
			public void onOk() {
				String name = nameEdit.getText().toString().trim();
				String id = idEdit.getText().toString().trim();
				if (id.endsWith(".xml")) {
					id = id.substring(0, id.length() - 4);
				}
				if (name.isEmpty() || id.isEmpty() || SetupRegistry.getInstance().findPage(id) != null
						|| SetupRegistry.getInstance().findPage(id + ".xml") != null) {
					return;
				}
				newPage = new PageModel();
				newPage.setName(name);
				newPage.setId(id + ".xml");
				onConfirm();
				super.onOk();
			}
		};
		dlg.setTitle("Duplicate Page");
		dlg.show();
	}

	public void onConfirm() {
	}

	public PageModel getNewPage() {
		return newPage;
	}
}
