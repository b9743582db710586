/*
 * Drives the setup screen: three toggle tabs (Devices, Pages, Macros), each of which puts a new
 * fragment into R.id.content. createContent builds the tabs, shows the Devices fragment, creates
 * the ControlParser returned by getPage and attaches this activity to SetupController.
 * currentFragment records the fragment on screen and decides the manual address and whether
 * configuration changes are forwarded. Back goes to the most recent back listener, or, when there
 * is none, releases SetupRegistry and closes.
 */
package ch.cec.ircontrol.setup;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ch.cec.ircontrol.PageHost;
import ch.cec.ircontrol.core.ControlParser;
import ch.cec.ircontrol.executor.R;
import ch.cec.ircontrol.setup.activity.MenuActivity;
import ch.cec.ircontrol.ui.ClickListener;
import ch.cec.ircontrol.widget.Dimens;
import ch.cec.ircontrol.widget.button.TabButton;

import java.util.ArrayList;

public class SetupActivity extends MenuActivity implements PageHost {
	/**
	 * Null until the first fragment is shown. It chooses between add and replace and drives
	 * getManualUrl.
	 */
	private Fragment currentFragment;

	/** Tabs */
	private ToggleButton selectedTab;
	private TabButton macrosTab;
	private TabButton devicesTab;
	private TabButton pagesTab;
	private SetupRegistry screenEditorHelper;
	/**
	 * Only the last entry receives back presses.
	 */
	private ArrayList<View.OnClickListener> backListeners = new ArrayList<View.OnClickListener>();

	private ControlParser screenEditor;
	private ToggleButton[] tabButtons;

	/**
	 * The old tab returns to silver at text size 18 (phone) or 26, and the new one becomes white
	 * at 20 or 30. Clicking the selected tab again builds a fresh fragment of the same kind.
	 */
	private void onTabClicked(View v) {
		if (selectedTab != null) {
			selectedTab.setTextColor(Color.parseColor("silver"));
			selectedTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.isPhone() ? Dimens.textSize(18) : Dimens.textSize(26));
		}
		selectedTab = (ToggleButton) v;
		// A click toggles a ToggleButton before its listener runs, so the selected tab would
		// otherwise end up unchecked.
		if (!selectedTab.isChecked()) {
			selectedTab.setChecked(true);
		}
		uncheckOtherTabs(selectedTab);
		if (selectedTab.equals(devicesTab)) {
			showDevicesFragment();
		}
		if (selectedTab.equals(pagesTab)) {
			showPagesFragment();
		}
		if (selectedTab.equals(macrosTab)) {
			showMacrosFragment();
		}

		selectedTab.setTextColor(Color.WHITE);
		selectedTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.isPhone() ? Dimens.textSize(20) : Dimens.textSize(30));
	}

	private void uncheckOtherTabs(ToggleButton toggleButton) {
		// tabButtons is set in createContent, so tab handling needs that to have run first.
		for (ToggleButton tb : tabButtons) {
			if (tb.equals(toggleButton)) {
				// do nothing, because it is the selected one
			} else {
				tb.setChecked(false);
			}
		}

	}

	private void showDevicesFragment() {
		DeviceSetupFragment devicesFragment = new DeviceSetupFragment();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
		// The first fragment is added and later ones replace it, so R.id.content holds one setup
		// fragment at a time.
		if (currentFragment != null) {
			fragmentTransaction.replace(R.id.content, devicesFragment);
		} else {
			fragmentTransaction.add(R.id.content, devicesFragment);
		}
		currentFragment = devicesFragment;
		fragmentTransaction.commit();
	}

	private void showMacrosFragment() {
		MacroSetupFragment macrosFragment = new MacroSetupFragment();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
		if (currentFragment != null) {
			fragmentTransaction.replace(R.id.content, macrosFragment);
		} else {
			fragmentTransaction.add(R.id.content, macrosFragment);
		}
		currentFragment = macrosFragment;
		// Unlike the other tabs, this commit is allowed after the state has been saved, and the
		// transaction may then be lost if the activity is restored.
		fragmentTransaction.commitAllowingStateLoss();
	}

	private void showPagesFragment() {
		PageSetupFragment pageSetupFragment = new PageSetupFragment();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
		if (currentFragment != null) {
			fragmentTransaction.replace(R.id.content, pageSetupFragment);
		} else {
			fragmentTransaction.add(R.id.content, pageSetupFragment);
		}
		currentFragment = pageSetupFragment;
		fragmentTransaction.commit();
	}

	@Override
	public View getView() {
		return null;
	}

	@Override
	public void setClickListener(View.OnClickListener listener) {
	}

	@Override
	public void createHeader(RelativeLayout layout) {

	}

	@Override
	public void createContent(RelativeLayout contentLayout, int contentHeight) {
		// The same converted height is used for all three tab buttons.
		int menuHeight = Dimens.px(180);

		devicesTab = addMenuButton("Devices", R.drawable.modem, menuHeight);
		// Devices starts selected, matching showDevicesFragment below.
		markSelected(devicesTab, true);
		selectedTab = devicesTab;

		pagesTab = addMenuButton("Pages", R.drawable.layout, menuHeight);
		macrosTab = addMenuButton("Macros", R.drawable.rec_on, menuHeight);

		showHeader();
		setHeaderTitle("Setup");

		// Order of this array is the order in which uncheckOtherTabs walks the tabs.
		tabButtons = new ToggleButton[] { devicesTab, pagesTab, macrosTab };

		for (ToggleButton tab : tabButtons) {
			tab.setOnClickListener(new ClickListener() {

				@Override
				public void onClicked(View v) {
					onTabClicked(v);
				}
			});
		}

		showDevicesFragment();

		screenEditorHelper = SetupRegistry.getInstance();
		// Built with a null argument, this parser is what getPage hands to callers.
		screenEditor = new ControlParser(null);

		SetupController.getInstance().attach(this);

		// The keyboard overlays the setup screen instead of resizing it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
	}

	@Override
	public void setStatus(String text) {
	}

	@Override
	public boolean hasFeature(String featureName) {
		return false;
	}

	@Override
	public ControlParser getPage() {
		return screenEditor;
	}

	@Override
	public String getManualUrl(String languageCode) {
		// A "de" code whose fragment matches none of the three falls through to the English
		// checks, which fail as well, so null is returned. A null code is handled because
		// "de".equals(null) is false.
		if ("de".equals(languageCode)) {
			if (currentFragment instanceof DeviceSetupFragment) {
				return "http://docs.example/handbuch/devices-targets";
			}

			if (currentFragment instanceof PageSetupFragment) {
				return "http://docs.example/handbuch/layoutseiten";
			}

			if (currentFragment instanceof MacroSetupFragment) {
				return "http://docs.example/handbuch/macros/";
			}

		}
		if (currentFragment instanceof DeviceSetupFragment) {
			return "http://docs.example/manual/devices-targets";
		}

		if (currentFragment instanceof PageSetupFragment) {
			return "http://docs.example/manual/layout-pages";
		}

		if (currentFragment instanceof MacroSetupFragment) {
			return "http://docs.example/manual/macros/";
		}

		return null;
	}

	public Fragment getCurrentFragment() {
		return currentFragment;
	}

	public SetupRegistry getHelper() {
		return screenEditorHelper;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// A listener consumes the press, and the activity closes only when the list is empty.
		if (backListeners.size() > 0) {
			// If there is a listener, inform it and do not close Activity
			backListeners.get(backListeners.size() - 1).onClick(null);
		} else {
			// no listener, close Activity!
			SetupRegistry.getInstance().release();
			// The shared registry is released before the activity closes.
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Dimensions are recalculated for every change, but only the page fragment is told about
		// it.
		Dimens.update(this);

		if (currentFragment instanceof PageSetupFragment) {
			currentFragment.onConfigurationChanged(newConfig);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Drops this activity's references to the registry and parser once it is destroyed.
		screenEditorHelper = null;
		screenEditor = null;

	}

	@Override
	public void onPause() {
		super.onPause();
		// Suppresses the transition animation when leaving.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void selectMacrosTab() {
		// Takes the same path as a user click, including the tab styling and a new Macros
		// fragment.
		onTabClicked(macrosTab);
	}
}
