/*
 * Builds a drawer setup panel with a tools icon, a "Setup" header with an underline, and a
 * scrollable container that holds one of two button sets at a time. The main set (Sysinfo, Import,
 * About, Exit) and the setup set (Filebrowser, Network Info, Update App Storage, Factory Reset)
 * swap in the same container when the icon is tapped, with menuOpen recording which set is shown.
 * Taps on the icon are ignored until the static enable() has set menuEnabled. Every button closes
 * the drawer's END side before doing its own work.
 */
package ch.cec.ircontrol.setup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import ch.cec.ircontrol.AboutActivity;
import ch.cec.ircontrol.IRControlApplication;
import ch.cec.ircontrol.MainActivity;
import ch.cec.ircontrol.SystemInfoActivity;
import ch.cec.ircontrol.ui.ClickListener;
import ch.cec.ircontrol.executor.R;
import ch.cec.ircontrol.setup.dialog.FileBrowserDialog;
import ch.cec.ircontrol.widget.Dimens;
import ch.cec.ircontrol.widget.button.MenuButton;

public class SetupMenu extends SetupActions {

   /**
    * Static, so one enable() call switches on the icon for every SetupMenu instance in the
    * process, including ones built later.
    */
   private static boolean menuEnabled;

   private RelativeLayout menuContainer;
   private DrawerLayout drawerLayout;
   private Activity activity;
   private MenuButton sysinfoButton;
   private MenuButton importButton;
   private MenuButton aboutButton;
   private MenuButton exitButton;

   private MenuButton fileBrowserButton;
   private MenuButton networkInfoButton;
   private MenuButton updateStorageButton;
   private MenuButton factoryResetButton;

   /**
    * True while the setup set is in the container; the icon listener uses it to pick which set to
    * show next.
    */
   private boolean menuOpen = false;
   private boolean compactLayout = false;

   /**
    * Builds the fixed header parts first, then calls showMainMenu, which creates the scrollable
    * container on its first call, so the container exists before any toggle can happen.
    */
   public SetupMenu(final Activity activity, DrawerLayout drawerLayout, final RelativeLayout menuRoot) {
      this.activity = activity;
      this.drawerLayout = drawerLayout;
      // Returning true from every touch keeps taps inside the panel from reaching views behind the
      // drawer.
      menuRoot.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            // the entire menu area consumes all touches
            return true;
         }
      });

      RelativeLayout.LayoutParams layoutParams;

      // Compact mode is chosen once, here. If scaled(65) gives 65 px, a 480 px tall screen has 480
      // / 8 = 60 < 65, so the icon, header and container all use the smaller sizes and margins.
      if (Dimens.screenHeight() / 8 < Dimens.scaled(65)) {
         compactLayout = true;
      }

      // Icon Button for opening the menu
      ImageView menuButton = new ImageView(activity);
      menuButton.setImageResource(R.drawable.tools);
      layoutParams = new RelativeLayout.LayoutParams(Dimens.scaled(65), Dimens.scaled(65));

      // Replaces the 65 px params with 40 px ones; the margins below are set after this, so they
      // apply in both modes.
      if (compactLayout) {
         layoutParams = new RelativeLayout.LayoutParams(Dimens.scaled(40), Dimens.scaled(40));
      }

      layoutParams.topMargin = Dimens.scaled(13);
      layoutParams.leftMargin = Dimens.scaled(20);
      menuButton.setLayoutParams(layoutParams);
      menuRoot.addView(menuButton);
      menuButton.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(final View view, MotionEvent event) {
            // Only ACTION_UP toggles the sets. The listener returns true for every event, so the
            // whole gesture is consumed even while the menu is disabled.
            if (event.getAction() == MotionEvent.ACTION_UP && menuEnabled) {
               menuRoot.playSoundEffect(SoundEffectConstants.CLICK);
               if (menuOpen) {
                  hideSetupMenu(menuRoot);
               } else {
                  showSetupMenu(menuRoot);
               }
            }
            return true;
         }
      });

      // Setup Header Text
      TextView menuHeader = new TextView(activity);
      menuHeader.setText("Setup");
      menuHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(32));
      menuHeader.setTextColor(Color.BLACK);
      layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
              RelativeLayout.LayoutParams.WRAP_CONTENT);
      layoutParams.topMargin = Dimens.scaled(20);
      layoutParams.leftMargin = Dimens.scaled(110);

      if (compactLayout) {
         layoutParams.topMargin = Dimens.scaled(10);
         layoutParams.leftMargin = Dimens.scaled(70);
      }

      menuHeader.setLayoutParams(layoutParams);
      menuRoot.addView(menuHeader);

      RelativeLayout headerLine = new RelativeLayout(activity);
      headerLine.setBackgroundColor(Color.WHITE);
      layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Dimens.scaled(3));
      // The 3 px line ends at 98 (or 68 in compact mode), just above the container's top margin of
      // 110 (or 70) set in showMainMenu.
      layoutParams.topMargin = Dimens.scaled(95);

      if (compactLayout) {
         layoutParams.topMargin = Dimens.scaled(65);
      }

      layoutParams.leftMargin = Dimens.scaled(13);
      layoutParams.rightMargin = Dimens.scaled(13);

      headerLine.setLayoutParams(layoutParams);
      menuRoot.addView(headerLine);

      showMainMenu(menuRoot); // Open the menu

   }

   public static boolean isMenuEnabled() {
      return menuEnabled;
   }

   // The setup menu icon does nothing until this has been called
   public static void enable() {
      menuEnabled = true;
   }

   /**
    * Removes the four setup buttons and rebuilds the main set. It needs menuContainer to exist,
    * which the constructor ensures.
    */
   private void hideSetupMenu(RelativeLayout setupMenu) {
      menuContainer.removeView(fileBrowserButton);
      menuContainer.removeView(networkInfoButton);
      menuContainer.removeView(updateStorageButton);
      menuContainer.removeView(factoryResetButton);
      menuOpen = false;
      showMainMenu(setupMenu);
   }

   private void showSetupMenu(final RelativeLayout setupMenu) {

      // Dimens is read again from the activity before the setup set is laid out.
      Dimens.refresh(activity);

      int width = Dimens.screenWidth();
      int height = Dimens.screenHeight();
      int compare = Math.max(width, height);

      if (compare < 700) {
         if (IRControlApplication.getAccessLevel() < IRControlApplication.proLevel) {
         }
      }

      // Both show methods call resetButtonLayout before their first addSetupButton.
      resetButtonLayout();
      menuOpen = true;

      // The main buttons are taken out of the container, but their fields still hold the old views
      // until showMainMenu creates new ones.
      menuContainer.removeView(sysinfoButton);
      menuContainer.removeView(importButton);
      menuContainer.removeView(aboutButton);
      menuContainer.removeView(exitButton);

      // Show File Browser Button
      fileBrowserButton = addSetupButton(menuContainer, "Filebrowser", R.drawable.setup2);
      fileBrowserButton.setOnClickListener(new ClickListener() {
         @Override
         public void onClicked(View v) {

            drawerLayout.closeDrawer(Gravity.END);

            // Widens the shared Dimens screen width to at least 600 before the dialog opens, for
            // example 480 becomes 600. This changes global state that later layouts read until
            // Dimens is refreshed.
            if (Dimens.screenWidth() < 600) {
               Dimens.setScreenWidth(600);
            }

            FileBrowserDialog browser = new FileBrowserDialog(activity);
            // The OK button is hidden before initDialog, and browsing starts at the application's
            // internal files directory.
            browser.getOk().setVisibility(View.INVISIBLE);
            browser.initDialog();
            browser.showDialog();
            browser.browse(activity.getApplication().getFilesDir());
         }
      });

      // Show Network Info Button
      networkInfoButton = addSetupButton(menuContainer, "Network Info", R.drawable.setup2);
      networkInfoButton.setOnClickListener(new ClickListener() {
         @Override
         public void onClicked(View v) {
            drawerLayout.closeDrawer(Gravity.END);
            openNetworkInfo(activity);
         }
      });

      updateStorageButton = addSetupButton(menuContainer, "Update App Storage", R.drawable.setup2);
      updateStorageButton.setOnClickListener(new ClickListener() {
         @Override
         public void onClicked(View v) {

            drawerLayout.closeDrawer(Gravity.END);

            if (Dimens.screenWidth() < 600) {
               Dimens.setScreenWidth(600);
            }

            // Uses the application's current activity rather than the one given to the
            // constructor; the local variable shadows the field.
            Activity activity = IRControlApplication.getCurrentActivity();
            confirmInternalStorageUpdate(activity);

         }
      });

      factoryResetButton = addSetupButton(menuContainer, "Factory Reset", R.drawable.setup2);
      factoryResetButton.setOnClickListener(new ClickListener() {
         @Override
         public void onClicked(View v) {

            drawerLayout.closeDrawer(Gravity.END);

            if (Dimens.screenWidth() < 600) {
               Dimens.setScreenWidth(600);
            }

            Activity activity = IRControlApplication.getCurrentActivity();
            confirmFactoryReset(activity);

         }
      });

   }

   private void showMainMenu(final RelativeLayout setupMenu) {

      // The ScrollView wrapper and its inner RelativeLayout are created only once; later calls
      // reuse menuContainer and only refresh Dimens.
      if (menuContainer == null) {
         ScrollView menuContainerWrapper = new ScrollView(activity);
         RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
         // The top margin keeps the container below the header line (110 normally, 70 in compact
         // mode).
         layoutParams.topMargin = Dimens.scaled(110);

         if (compactLayout) {
            layoutParams.topMargin = Dimens.scaled(70);
         }

         menuContainerWrapper.setLayoutParams(layoutParams);
         setupMenu.addView(menuContainerWrapper);
         menuContainer = new RelativeLayout(activity);
         menuContainerWrapper.addView(menuContainer);
      } else {
         Dimens.refresh(activity);

         int width = Dimens.screenWidth();
         int height = Dimens.screenHeight();
         int compare = Math.max(width, height);

         if (compare < 700) {
            if (IRControlApplication.getAccessLevel() < IRControlApplication.proLevel) {
            }
         }
      }

      resetButtonLayout();

      // Show System Information Button
      sysinfoButton = addSetupButton(menuContainer, "Sysinfo", R.drawable.dialoginformation);
      sysinfoButton.setOnClickListener(new ClickListener() {
         @Override
         public void onClicked(View v) {
            drawerLayout.closeDrawer(Gravity.END);
            Intent intent = new Intent(activity.getApplicationContext(), SystemInfoActivity.class);
            activity.startActivityForResult(intent, 0);

         }
      });

      // Show Import Button
      importButton = addSetupButton(menuContainer, "Import", R.drawable.svncommit);
      importButton.setOnClickListener(new ClickListener() {
         @Override
         public void onClicked(View v) {

            drawerLayout.closeDrawer(Gravity.END);

            if (Dimens.screenWidth() < 600) {
               Dimens.setScreenWidth(600);
            }

            // Picks the dialog size from the usable height. With screen height 600 and decor
            // height 50, heightLimit is 550. If scaled(565) is 565, that exceeds 550, so the call
            // passes 0, 720 and 550; otherwise it passes 200, 635 and 565.
            int MinimumDialogHeight = Dimens.scaled(200);
            int MaximumDialogHeight = Dimens.scaled(565);

            int heightLimit = Dimens.screenHeight() - Dimens.decorHeight();

            if (MaximumDialogHeight > heightLimit) {
               importBackup(activity, Dimens.scaled(100), Dimens.scaled(0), Dimens.scaled(720), heightLimit);
            } else {
               importBackup(activity, Dimens.scaled(100), MinimumDialogHeight, Dimens.scaled(635), MaximumDialogHeight);
            }

         }
      });

      // import needs mounted external storage
      boolean sdCardAvailable = false;
      String state = Environment.getExternalStorageState();

      // Only a writable mount counts as available; MEDIA_MOUNTED_READ_ONLY and every other state
      // leave Import disabled.
      if (Environment.MEDIA_MOUNTED.equals(state)) {
         sdCardAvailable = true;
      } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
         sdCardAvailable = false;
      } else {
         sdCardAvailable = false;
      }

      // The button is still added and wired when disabled, so it shows but does not respond.
      if (!sdCardAvailable) {
         importButton.setEnabled(false);
      }

      // Show About Button
      aboutButton = addSetupButton(menuContainer, "About IRControl", R.drawable.systemhelp);
      aboutButton.setOnClickListener(new ClickListener() {
         @Override
         public void onClicked(View v) {

            drawerLayout.closeDrawer(Gravity.END);

            Intent intent = new Intent(activity.getApplicationContext(), AboutActivity.class);
            // The About screen is started with an empty extras bundle.
            Bundle extras = new Bundle();
            intent.putExtras(extras);
            activity.startActivityForResult(intent, 0);
         }
      });

      // Show Exit Button
      exitButton = addSetupButton(menuContainer, "Exit IRControl", R.drawable.systemshutdown);
      exitButton.setOnClickListener(new ClickListener() {
         @Override
         public void onClicked(View v) {
            drawerLayout.closeDrawer(Gravity.END);
            // The drawer is closed first, then MainActivity.shutDown ends the app.
            MainActivity.shutDown();
         }
      });
   }

}
