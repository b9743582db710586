/*
 * Manages the files dir. It copies the bundled "int" assets into it, reads the type of import
 * ZIPs, and unpacks them either into a given dir for a restore or into a cache folder that
 * finishImport moves over the files dir. prepareRestore and prepareImport empty their targets
 * first, so an import runs prepareImport, importData and then finishImport. Every path comes from
 * the application instance, which must already exist.
 */
package ch.cec.ircontrol.data;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ch.cec.ircontrol.IRControlApplication;
import ch.cec.ircontrol.core.LogLevel;
import ch.cec.ircontrol.core.Logger;
import ch.cec.ircontrol.data.transfer.FileInfo;
import ch.cec.ircontrol.setup.ImportFileType;

/**
 * Import files are ZIPs: the first entry "ircontrol.type" holds the ImportFileType name, the others are
 * files relative to the files dir.
 */
public class DataStore {
	public static final String[] FILE_EXTENSIONS = {".zip"};
	public static final String TYPE_ENTRY = "ircontrol.type";
	/**
	 * Created on the first getInstance call.
	 */
	private static DataStore instance;

	public static synchronized DataStore getInstance() {
		if (instance == null) {
			instance = new DataStore();
		}
		return instance;
	}

	private Context context() {
		return IRControlApplication.getInstance();
	}

	private File importDir() {
		return new File(context().getCacheDir(), "import");
	}

	public FileInfo readFileInfo(String path) throws IOException {
		// Stays UNKNOWN when the first entry is not the type entry or its text names no
		// ImportFileType.
		ImportFileType type = ImportFileType.UNKNOWN;
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(path))) {
			ZipEntry entry = in.getNextEntry();
			if (entry != null && TYPE_ENTRY.equals(entry.getName())) {
				ByteArrayOutputStream text = new ByteArrayOutputStream();
				copy(in, text);
				// Trimmed, so a trailing newline still matches an enum name exactly.
				String name = new String(text.toByteArray(), StandardCharsets.UTF_8).trim();
				for (ImportFileType t : ImportFileType.values()) {
					if (t.name().equals(name)) {
						type = t;
					}
				}
			}
		}
		return new FileInfo(new File(path), type);
	}

	public void prepareRestore() {
		clear(context().getFilesDir());
	}

	public void restore(File file, File dir) throws IOException {
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(file))) {
			for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
				File target = new File(dir, e.getName());
				// Entries whose canonical path lies outside dir, such as "../x", are skipped. The
				// added separator also rejects a sibling like "importX" next to "import", and an
				// entry naming dir itself.
				if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
					continue;
				}
				if (e.isDirectory()) {
					target.mkdirs();
				} else if (!TYPE_ENTRY.equals(e.getName())) {
					// Reading stops at the end of the current ZIP entry, so only this entry's
					// bytes are copied.
					copy(in, target);
				}
			}
		}
	}

	public void prepareImport() {
		// Removes the import folder itself, not only its contents.
		delete(importDir());
	}

	public void importData(File file) throws IOException {
		restore(file, importDir());
	}

	public void finishImport() {
		// Imported files replace files of the same name; other files already in the files dir
		// stay.
		move(importDir(), context().getFilesDir());
	}

	public void updateInternalStorage() {
		try {
			copyAssets(context().getAssets(), "int", new File(context().getFilesDir(), "int"));
		} catch (IOException e) {
			Logger.error("Error while updating internal storage", LogLevel.FILESYSTEM, e);
		}
	}

	public void deleteAll() {
		clear(context().getFilesDir());
		// the ipac trial and licence records (ipacSettings) are no setting: a reset keeps them
		context().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().clear().commit();
	}

	private void copyAssets(AssetManager assets, String path, File target) throws IOException {
		String[] children = assets.list(path);
		// A path that lists no children is treated as a file, so "int/page/Main.xml" is copied to
		// files/int/page/Main.xml.
		if (children == null || children.length == 0) {
			try (InputStream in = assets.open(path)) {
				copy(in, target);
			}
			return;
		}
		for (String child : children) {
			copyAssets(assets, path + "/" + child, new File(target, child));
		}
	}

	private static void move(File from, File to) {
		// Directories are merged recursively and then deleted; a file replaces its target by
		// deleting it and renaming.
		if (from.isDirectory()) {
			to.mkdirs();
			for (File f : from.listFiles()) {
				move(f, new File(to, f.getName()));
			}
			from.delete();
		} else if (from.exists()) {
			to.delete();
			from.renameTo(to);
		}
	}

	public static void copy(InputStream in, File target) throws IOException {
		// Creates any missing parent directories first.
		target.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(target)) {
			copy(in, out);
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		// read returns -1 only at the end of the stream, so a read of 0 bytes just loops again.
		// The buffer holds 8192 bytes.
		for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
	}

	/**
	 * Empties dir but keeps it. listFiles returns null for a plain file or a missing path, which
	 * leaves them untouched.
	 */
	public static void clear(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f);
			}
		}
	}

	private static void delete(File f) {
		// Clears first because File.delete fails on a non-empty directory; for a plain file, clear
		// does nothing.
		clear(f);
		f.delete();
	}
}
