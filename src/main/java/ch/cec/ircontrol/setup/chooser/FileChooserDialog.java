/*
 * A file browser that lists only files with a matching ending and lets the user mark one of them.
 * OK does nothing until a file is marked, then calls onFileSelected before the dialog's own OK
 * handling.
 */
package ch.cec.ircontrol.setup.chooser;

import android.app.Activity;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import java.io.File;

import ch.cec.ircontrol.setup.dialog.FileBrowserDialog;

/**
 * Picks one file whose name ends with one of the extensions; OK hands it to onFileSelected().
 */
public class FileChooserDialog extends FileBrowserDialog {
	private String[] extensions = new String[0];
	private File selectedFile;
	private View selectedEntry;

	public FileChooserDialog(Activity activity) {
		super(activity);
		// External storage is also where browsing starts, so it becomes the root that the user
		// cannot go above.
		browse(Environment.getExternalStorageDirectory());
	}

	public void setFileExtensions(String[] extensions) {
		this.extensions = extensions;
	}

	@Override
	protected boolean accept(File file) {
		for (String extension : extensions) {
			// Only the file name is lowercased, so extensions must be given in lowercase; with no
			// extensions set, no file is listed.
			if (file.getName().toLowerCase().endsWith(extension)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onFileClicked(File file, View entry) {
		if (selectedEntry != null) {
			selectedEntry.setBackgroundColor(Color.TRANSPARENT);
		}
		selectedFile = file;
		selectedEntry = entry;
		entry.setBackgroundColor(Color.LTGRAY);
		onReset();
	}

	public File getSelectedFile() {
		return selectedFile;
	}

	@Override
	public void onOk() {
		if (selectedFile != null) {
			onFileSelected();
			super.onOk();
		}
	}

	public void onFileSelected() {
	}

	public void onReset() {
	}
}
