/*
 * Shows a DialogBase view in its own full-screen activity, using a static stack of handles to pass
 * the view and its data from the caller to the new activity. show() pushes a handle and starts
 * this activity from the application's current activity. onCreate then takes the top handle,
 * places its view in a scrolling layout, calls init with the handle's data and schedules onShown.
 * closeDialog removes and releases that handle, and getPage and getEditorScreen read from the
 * activity stored in the bottom handle.
 */
package ch.cec.ircontrol.setup;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import ch.cec.ircontrol.IRControlApplication;
import ch.cec.ircontrol.PageHost;
import ch.cec.ircontrol.core.ControlParser;
import ch.cec.ircontrol.core.LogLevel;
import ch.cec.ircontrol.core.Logger;
import ch.cec.ircontrol.setup.activity.ScreenHelper;
import ch.cec.ircontrol.ui.ContentScrollView;
import ch.cec.ircontrol.util.Task;
import ch.cec.ircontrol.util.TaskRunner;

import java.util.Stack;

public class DialogActivity extends Activity implements PageHost {
	private RelativeLayout rootLayout;
	private DialogBase dialogView;
	private DialogHandle dialogHandle;
	/**
	 * Shared by every instance. The top entry is the dialog that the next DialogActivity will
	 * display, and index 0 belongs to the oldest dialog still open.
	 */
	private static Stack<DialogHandle> dialogStack = new Stack<>();
	private RelativeLayout contentLayout;
	private int originalOrientation;

	public interface ResultCallback {
		void onResult(Object result);
	}

	/**
	 * Links a dialog view, its init data, the activity that opened it and an optional result
	 * callback. After release() all four are null, so the getters return null.
	 */
	public static class DialogHandle {
		private DialogBase dialogView;
		private Object data;
		private Activity activity;
		private ResultCallback resultCallback;

		public DialogHandle(DialogBase dialogView, Activity activity, Object data) {
			super();
			this.dialogView = dialogView;
			this.data = data;
			this.activity = activity;
		}

		public void release() {
			dialogView = null;
			data = null;
			activity = null;
			resultCallback = null;
		}

		public void setResultCallback(ResultCallback callback) {
			this.resultCallback = callback;
		}

		/**
		 * Does nothing when no callback has been set.
		 */
		public void deliverResult(Object result) {
			if (resultCallback != null) {
				resultCallback.onResult(result);
			}
		}

		public Activity getActivity() {
			return activity;
		}

		public DialogBase getDialogView() {
			return dialogView;
		}

		public Object getData() {
			return data;
		}
	}

	/**
	 * Creates a new dialog on the stack and returns a handle to the stack-entry
	 * to be able to communicate with the activity
	 *
	 */
	public static DialogHandle show(DialogBase dlg, Object data) {
		// The handle records the activity that is current at call time, and that activity starts
		// the dialog with request code 0.
		final Activity activity = IRControlApplication.getCurrentActivity();
		DialogHandle handle = new DialogHandle(dlg, activity, data);
		// The push must come before the start, because onCreate peeks the stack to find its view.
		dialogStack.add(handle);
		Intent i = new Intent(IRControlApplication.getInstance().getApplicationContext(), DialogActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.startActivityForResult(i, 0);
		return handle;
	}

	/**
	 * Releases and clears every handle but finishes no running DialogActivity. A later closeDialog
	 * on such an activity finds nothing to remove, skips release and still finishes.
	 */
	public static void dismissAll() {
		for (DialogHandle dialogHandle : dialogStack) {
			dialogHandle.release();
		}

		dialogStack.clear();
	}

	public static int getDialogCount() {
		return dialogStack.size();
	}

	@Override
	public View getView() {
		return contentLayout;
	}

	@Override
	public void setClickListener(View.OnClickListener listener) {
	}

	/**
	 * dialogHandle is assigned in onCreate, so a result can only be delivered after onCreate has
	 * run with a non-empty stack.
	 */
	protected void deliverResult(Object result) {
		dialogHandle.deliverResult(result);
	}

	@Override
	public void setStatus(String text) {
		// currently not supported
	}

	protected void closeDialog() {
		try {
			// remove() returns false when dismissAll already cleared the stack, so release runs at
			// most once per handle.
			if (dialogStack.remove(dialogHandle)) {
				dialogHandle.release();
			}

			finish();
			// Zero animations match the NO_ANIMATION flag used in show().
			overridePendingTransition(0, 0);
		} catch (Exception e) {
			Logger.error("Error while closing DialogActivity ", LogLevel.UI, e);
		}
	}

	@Override
	public boolean hasFeature(String featureName) {
		return false;
	}

	@Override
	public ControlParser getPage() {
		// Index 0 is the oldest dialog, so nested dialogs all report the page of the activity that
		// opened the first one. That activity must be a PageHost, and the stack must not be empty.
		return ((PageHost) dialogStack.get(0).getActivity()).getPage();
	}

	/**
	 * Returns the editor's page model only when the oldest dialog was opened from a
	 * ScreenEditorActivity, otherwise null.
	 */
	public PageModel getEditorScreen() {
		Activity a = dialogStack.get(0).getActivity();
		if (a instanceof ScreenEditorActivity) {
			ScreenEditorActivity sea = (ScreenEditorActivity) a;
			return sea.getPageModel();
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (dialogView != null) {
			dialogView.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// Back is passed to the dialog's close(). With no view set, back does nothing.
		if (dialogView != null) {
			dialogView.close();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// With nothing on the stack there is no view to show, so the activity finishes
			// immediately.
			if (dialogStack.size() == 0) {
				Logger.warn("DialogActivity was called with empty Dialog Stack", LogLevel.CORE);
				finish();
				return;
			}

			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				window.setStatusBarColor(Color.BLACK);
				window.setNavigationBarColor(Color.DKGRAY);
			}

			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

			// peek, not pop: the handle stays on the stack until closeDialog, so getDialogCount
			// includes dialogs that are showing.
			dialogHandle = dialogStack.peek();

			dialogView = dialogHandle.getDialogView();
			dialogView.setDialogActivity(this);
			
			if (!dialogView.skipsScreenSetup()) {
				ScreenHelper.setupScreen(this, false);
			}

			// View tree: rootLayout, then ContentScrollView, then scrollContent, then the dialog
			// view, all MATCH_PARENT.
			rootLayout = new RelativeLayout(this);
			RelativeLayout.LayoutParams rootLayoutLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			rootLayout.setLayoutParams(rootLayoutLayoutParams);
			setContentView(rootLayout);

			rootLayout.setEnabled(false);

			ScrollView scroller = new ContentScrollView(rootLayout.getContext());
			scroller.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			rootLayout.addView(scroller);

			RelativeLayout scrollContent = new RelativeLayout(scroller.getContext());
			scrollContent.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			scroller.addView(scrollContent);

			scrollContent.addView(dialogView);

			// The data given to show() reaches the view here, after it has been bound to this
			// activity and added to the layout.
			dialogView.init(dialogHandle.getData());

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setAllowReturnTransitionOverlap(false);
			}

			// The orientation at creation is what onResume later holds the activity to.
			originalOrientation = IRControlApplication.getInstance().getResources().getConfiguration().orientation;

			TaskRunner.execute(new Task() {

				@Override
				public void run() {
					dialogView.onShown();
				}
			});
		} catch (Exception e) {
			Logger.error("Error while creating Dialog Activity", LogLevel.UI, e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialogView != null) {
			dialogView.destroy();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// For example, an activity created in portrait and resumed in landscape requests
			// SCREEN_ORIENTATION_PORTRAIT. Any original value other than portrait requests
			// landscape.
			if (IRControlApplication.getInstance().getResources().getConfiguration().orientation != originalOrientation) {
				if (Configuration.ORIENTATION_PORTRAIT == originalOrientation) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}
		} catch (IllegalStateException e) {
			// show note, that it is not possible to trigger changing of the
			// orientation
			Logger.notice("Due to restrction of Android OS, it is not possible to change screen orientation", LogLevel.UI);
		}
		Window window = getWindow();
		if (window != null) {
			// onCreate starts with the keyboard hidden. From resume on, the window resizes when
			// the keyboard appears.
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		if (dialogView != null) {
			// Forces the dialog to measure again after a possible orientation or window-size
			// change.
			dialogView.requestLayout();
		}
	}
}
