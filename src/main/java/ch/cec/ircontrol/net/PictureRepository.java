/*
 * One shared instance resolves picture names to files in the pic folder under the app's files dir,
 * checking only which files exist.
 */
package ch.cec.ircontrol.net;

import java.io.File;

import ch.cec.ircontrol.IRControlApplication;

/**
 * Pictures by name: files dir pic/&lt;name&gt;.png, or .jpg when only that exists.
 */
public class PictureRepository {
    private static final PictureRepository instance = new PictureRepository();

    public static PictureRepository getInstance() {
        return instance;
    }

    public String getFileName(String name) {
        // .png wins when it exists or when neither file exists; .jpg is chosen only when it alone
        // exists, so a missing picture yields name.png.
        return new File(getDirectory(), name + ".png").exists() || !new File(getDirectory(), name + ".jpg").exists()
                ? name + ".png" : name + ".jpg";
    }

    public File getFile(String name) {
        return new File(getDirectory(), getFileName(name));
    }

    private File getDirectory() {
        return new File(IRControlApplication.getContext().getFilesDir(), "pic");
    }
}
