/*
 * Copies the content behind a URI into the app's cache folder as "import.zip" and returns that
 * file.
 */
package ch.cec.ircontrol.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import ch.cec.ircontrol.IRControlApplication;
import ch.cec.ircontrol.data.DataStore;

public class UriFiles {

	/**
	 * Every call writes to the same cache file name.
	 */
	public static File toFile(Uri uri) throws IOException {
		Context context = IRControlApplication.getInstance();
		File file = new File(context.getCacheDir(), "import.zip");
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			DataStore.copy(in, file);
		}
		return file;
	}
}
