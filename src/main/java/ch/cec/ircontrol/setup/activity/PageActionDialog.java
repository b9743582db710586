package ch.cec.ircontrol.setup.activity;

import android.widget.RelativeLayout;

import ch.cec.ircontrol.IRControlApplication;
import ch.cec.ircontrol.form.FormBuilder;
import ch.cec.ircontrol.setup.EditState;
import ch.cec.ircontrol.setup.PageModel;
import ch.cec.ircontrol.setup.PageSettingsEditor;
import ch.cec.ircontrol.setup.PanelDialogBase;
import ch.cec.ircontrol.widget.Dimens;

/**
 * The settings form of a page: creates a new page when no page is set, else edits the page set. OK with a
 * valid form saves the page and calls onConfirm; an invalid form keeps the dialog open.
 */
public class PageActionDialog {
	PageModel page;
	private PageModel newPage;

	public void setPage(PageModel page) {
		this.page = page;
	}

	public void show() {
		show(page != null ? page : new PageModel(), page != null ? EditState.edit : EditState.create,
				page != null ? "Page Settings" : "New Page");
	}

	/** The form over target; a page set fills it, and creating over a page set (a copy) locks its type and sizes. */
	void show(final PageModel target, final EditState state, String title) {
		final PageSettingsEditor editor = new PageSettingsEditor(target);
		editor.setEditState(state);
		PanelDialogBase dlg = new PanelDialogBase(IRControlApplication.getCurrentActivity(),
				Dimens.dp(Dimens.isTablet() ? 560 : 680), Dimens.dp(Dimens.isTablet() ? 560 : 720)) {
			@Override
			public void buildContent(RelativeLayout layout, Object data) {
				FormBuilder form = createForm(layout);
				editor.createFields(form);
				if (page != null) {
					editor.loadFromPage();
				}
				if (page != null && state == EditState.create) {
					editor.lockSizeFields();
				}
			}

			@Override
			public void onOk() {
				if (editor.isValid()) {
					editor.saveToPage();
					newPage = target;
					onConfirm();
					super.onOk();
				}
			}
		};
		dlg.setTitle(title);
		dlg.show();
	}

	static FormBuilder createForm(RelativeLayout layout) {
		FormBuilder form = new FormBuilder(layout, 2);
		form.setTextSize(Dimens.sp(Dimens.isTablet() ? 20 : 28));
		form.beginForm();
		form.setRowHeight(Dimens.dp(Dimens.isTablet() ? 50 : 66));
		form.setRowSpacing(Dimens.dp(Dimens.isTablet() ? 16 : 20));
		form.setColumnWidths(Dimens.isTablet() ? new int[] { Dimens.dp(180), Dimens.dp(330) }
				: new int[] { Dimens.dp(230), Dimens.dp(400) });
		return form;
	}

	public void onConfirm() {
	}

	public PageModel getNewPage() {
		return newPage;
	}
}
