/*
 * Checks that DataStore.readFileInfo reports an archive's import type from its type entry, using
 * zip archives that the setup package's DrawerTest builds.
 */
package ch.cec.ircontrol.data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import ch.cec.ircontrol.setup.ImportFileType;

import static ch.cec.ircontrol.setup.DrawerTest.zip;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
	private final File cache = RuntimeEnvironment.getApplication().getCacheDir();

	private File write(String name, byte[] content) throws Exception {
		return Files.write(new File(cache, name).toPath(), content).toFile();
	}

	@Test
	public void readFileInfoTellsTypesApart() throws Exception {
		for (ImportFileType t : ImportFileType.values()) {
			File f = write(t + ".zip", zip(t.name() + "\n", "Main.xml", "<Page/>"));
			assertEquals(t, DataStore.getInstance().readFileInfo(f.getPath()).getType());
		}
		// A type that is not an enum name, and a file that is not a zip at all, are both expected
		// to give UNKNOWN.
		assertEquals(ImportFileType.UNKNOWN, DataStore.getInstance().readFileInfo(write("x.zip", zip("RESTORE")).getPath()).getType());
		assertEquals(ImportFileType.UNKNOWN, DataStore.getInstance().readFileInfo(write("x.txt", "BACKUP".getBytes()).getPath()).getType());
	}
}
