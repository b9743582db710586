/*
 * Runs a task either on a new named background thread, named "Task" by default, or posted to the
 * main thread's queue.
 */
package ch.cec.ircontrol.util;

import android.os.Handler;
import android.os.Looper;

public class TaskRunner {

	public static void execute(Task task) {
		execute(task, "Task");
	}

	public static void execute(Task task, String name) {
		new Thread(task, name).start();
	}

	public static void runOnUi(Task task) {
		new Handler(Looper.getMainLooper()).post(task);
	}
}
