/*
 * Thin wrappers over TaskRunner, plus a sleep that restores the thread's interrupt flag instead of
 * throwing when interrupted.
 */
package ch.cec.ircontrol.util;

public class ThreadUtil {

	public static void start(Task task, String name) {
		TaskRunner.execute(task, name);
	}

	public static void runOnUiThread(Task task) {
		TaskRunner.runOnUi(task);
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
