package ch.cec.ircontrol.setup;

import android.app.Activity;

/** Starts a setup session: the registry reads the files as they are now. */
public class SetupController {
    private static final SetupController INSTANCE = new SetupController();

    public static SetupController getInstance() {
        return INSTANCE;
    }

    public void attach(Activity activity) {
        SetupRegistry.getInstance().attach(activity);
    }
}
