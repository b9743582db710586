/*
 * Tests DialogActivity, which shows dialogs queued by calls such as InfoDialog.show and
 * MessageBox.show. Each test shows a dialog against a plain host activity and then starts
 * DialogActivity with open() to display it. texts gathers the visible TextView strings and click
 * clicks matching text. getDialogCount is static, so setUp dismisses every dialog before each
 * test.
 */
package ch.cec.ircontrol.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	private final Object[] result = new Object[1];
	private Activity host;

	@Before
	public void setUp() {
		DialogActivity.dismissAll();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static ActivityController<DialogActivity> open() {
		return Robolectric.buildActivity(DialogActivity.class).setup();
	}

	/**
	 * Only VISIBLE text views are collected, so hidden labels never match; every ViewGroup is
	 * walked after its own check.
	 */
	private static List<String> texts(View v, List<String> out) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	private static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView(), new ArrayList<String>());
	}

	/**
	 * Does not stop at the first match: every TextView with this text anywhere in the tree is
	 * clicked.
	 */
	private static void click(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			root.performClick();
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				click(((ViewGroup) root).getChildAt(i), text);
			}
		}
	}

	@Test
	public void infoDialogShowsMessageAndOkCloses() {
		new InfoDialog(host, "Fragment can not be edited.", 300, 200).show();
		DialogActivity a = open().get();
		assertTrue(texts(a).contains("Fragment can not be edited."));
		click(a.getWindow().getDecorView(), "OK");
		// A finishing activity together with a count of zero shows that OK both closed the
		// activity and removed the dialog.
		assertTrue(a.isFinishing());
		assertEquals(0, DialogActivity.getDialogCount());
	}

	@Test
	public void backClosesDialog() {
		new InfoDialog(host, "x", 300, 200).show();
		DialogActivity a = open().get();
		a.onBackPressed();
		assertTrue(a.isFinishing());
		assertEquals(0, DialogActivity.getDialogCount());
	}

	@Test
	public void startedWithoutDialogFinishes() {
		// With no dialog pending, the activity is expected to finish right away.
		assertTrue(open().get().isFinishing());
	}

	@Test
	public void dialogOpeningAnotherThenClosingRemovesOnlyItself() {
		PanelDialogBase outer = new PanelDialogBase(host, 0, 0) {
			@Override
			public void buildContent(RelativeLayout panel, Object data) {
			}
		};
		outer.show().setResultCallback(r -> result[0] = r);
		DialogActivity first = open().get();
		// The message box opens while the outer dialog still shows. Closing the outer dialog must
		// finish its activity and deliver the result, but leave the message box queued: the count
		// stays 1 and a new DialogActivity shows the message.
		MessageBox.show("Restore", "Wrong type of input file!");
		outer.setResult(Boolean.TRUE);
		outer.close();
		assertEquals(Boolean.TRUE, result[0]);
		assertTrue(first.isFinishing());
		assertEquals(1, DialogActivity.getDialogCount());
		assertTrue(texts(open().get()).contains("Wrong type of input file!"));
	}

	@Test
	public void recreatedDialogActivityShowsDialogAgain() {
		new InfoDialog(host, "Still here", 300, 200).show();
		// recreate() destroys and rebuilds the activity as on a configuration change, and the
		// dialog must still be shown.
		DialogActivity a = open().recreate().get();
		assertTrue(texts(a).contains("Still here"));
	}
}
