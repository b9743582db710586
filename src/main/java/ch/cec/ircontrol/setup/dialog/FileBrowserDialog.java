/*
 * Dialog that lists one folder at a time in a scrolling column. Each browse call sets the current
 * folder and rebuilds the list, and the first folder browsed becomes the root. A click on a folder
 * entry browses into it, and a click on a file goes to onFileClicked. Subclasses filter files
 * through accept, while folders are always listed.
 */
package ch.cec.ircontrol.setup.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import ch.cec.ircontrol.setup.PanelDialogBase;
import ch.cec.ircontrol.ui.ClickListener;
import ch.cec.ircontrol.util.Colors;
import ch.cec.ircontrol.widget.Dimens;

/**
 * Lists a folder: a click on a folder opens it, ".." goes back up, but never above the first folder browsed.
 */
public class FileBrowserDialog extends PanelDialogBase {
	private File root;
	private File dir;
	private LinearLayout list;

	public FileBrowserDialog(Activity activity) {
		super(activity, Dimens.scale(600), Dimens.scale(Dimens.isSmall() ? 500 : 700));
	}

	public void initDialog() {
		setTitle("File Browser");
	}

	public void showDialog() {
		show();
	}

	public void browse(File folder) {
		// Only the first call sets root, so later browse calls cannot move the upper bound.
		if (root == null) {
			root = folder;
		}
		dir = folder;
		refresh();
	}

	@Override
	public void buildContent(RelativeLayout panel, Object data) {
		refresh();
	}

	public void refresh() {
		// The scroll list is built on the first refresh and reused after that.
		if (list == null) {
			ScrollView scroller = new ScrollView(panel.getContext());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			params.setMargins(Dimens.scale(20), Dimens.scale(20), Dimens.scale(20), Dimens.scale(110));
			scroller.setLayoutParams(params);
			list = new LinearLayout(panel.getContext());
			list.setOrientation(LinearLayout.VERTICAL);
			scroller.addView(list);
			panel.addView(scroller);
		}
		list.removeAllViews();
		if (dir == null) {
			return;
		}
		// The root gets no ".." entry, which keeps the user from going above it.
		if (!dir.equals(root)) {
			addEntry("..", dir.getParentFile());
		}
		File[] files = dir.listFiles();
		// listFiles gives null when the folder cannot be read or is not a folder; the list then
		// shows at most "..".
		if (files == null) {
			return;
		}
		// Entries are sorted by path name, with folders and files mixed in one order.
		Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				addEntry(f.getName() + "/", f);
			} else if (accept(f)) {
				addEntry(f.getName(), f);
			}
		}
	}

	protected boolean accept(File file) {
		return true;
	}

	protected void onFileClicked(File file, View entry) {
	}

	private void addEntry(String label, final File file) {
		TextView entry = new TextView(list.getContext());
		entry.setText(label);
		entry.setTextColor(file.isDirectory() ? Color.BLUE : Colors.TEXT_COLOR);
		entry.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.scaleText(26));
		entry.setPadding(0, Dimens.scale(8), 0, Dimens.scale(8));
		entry.setOnClickListener(new ClickListener() {
			@Override
			public void onClicked(View v) {
				// The type is checked when the entry is clicked, not when it was built.
				if (file.isDirectory()) {
					browse(file);
				} else {
					onFileClicked(file, v);
				}
			}
		});
		list.addView(entry);
	}
}
