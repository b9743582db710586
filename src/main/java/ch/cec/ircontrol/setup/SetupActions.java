/*
 * Collects setup menu actions: stacking setup buttons in a layout, confirming a factory reset or
 * an internal storage update, opening network info, and importing a data file. An import offers
 * two routes at once. One is a local pick: the system document picker from Android Q on, or a file
 * chooser dialog before that. The other is a file received by a WifiServer handed to the
 * TransferManager. Both routes read the file's FileInfo and branch on its ImportFileType: backups
 * and service files are restored into the files dir, exports are imported, and data installs go to
 * TaskRunner. The restore and import branches restart the application.
 */
package ch.cec.ircontrol.setup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ch.cec.ircontrol.IRControlApplication;
import ch.cec.ircontrol.MainActivity;
import ch.cec.ircontrol.core.LogLevel;
import ch.cec.ircontrol.core.Logger;
import ch.cec.ircontrol.data.DataStore;
import ch.cec.ircontrol.data.TransferManager;
import ch.cec.ircontrol.data.WifiServer;
import ch.cec.ircontrol.data.transfer.DataInstaller;
import ch.cec.ircontrol.data.transfer.FileInfo;
import ch.cec.ircontrol.executor.R;
import ch.cec.ircontrol.net.NetworkInfoActivity;
import ch.cec.ircontrol.setup.chooser.FileChooserDialog;
import ch.cec.ircontrol.state.AppState;
import ch.cec.ircontrol.util.Task;
import ch.cec.ircontrol.util.TaskRunner;
import ch.cec.ircontrol.util.UriFiles;
import ch.cec.ircontrol.widget.Dimens;
import ch.cec.ircontrol.widget.button.MenuButton;

import java.io.File;

public class SetupActions {
	/**
	 * Together these set each new button's top margin; each button added takes one more row.
	 */
	private int rowOffset = 0;
	private int buttonCount = 0;

	protected MenuButton addSetupButton(RelativeLayout grid, String title, int graphicRessourceId) {

		// On a phone, rows are 80 units apart for 75-unit buttons. The third button (buttonCount
		// 2) gets a top margin of px(0 + 2 * 80) = px(160). Tablets use 120-unit rows for 110-unit
		// buttons.
		int rowHeight = Dimens.isPhone() ? 80 : 120;

		MenuButton btnAdd = new MenuButton(grid.getContext());
		btnAdd.setHighlight(true);
		btnAdd.setText(title);
		btnAdd.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.isPhone() ? Dimens.textSize(20) : Dimens.textSize(26));
		// Removes any text transformation the button style applies, such as all caps, so the title
		// shows as given.
		btnAdd.setTransformationMethod(null);

		Drawable d = ContextCompat.getDrawable(IRControlApplication.getInstance().getApplicationContext(), graphicRessourceId);
		// The icon sits 15 units in from the left and is a square of 55 units on a phone or 85 on
		// a tablet.
		if (Dimens.isPhone()) {
			d.setBounds(Dimens.px(15), 0, Dimens.px(70), Dimens.px(55));
			btnAdd.setCompoundDrawablePadding(Dimens.px(25));
		} else {
			d.setBounds(Dimens.px(15), 0, Dimens.px(100), Dimens.px(85));
			btnAdd.setCompoundDrawablePadding(Dimens.px(30));

		}

		btnAdd.setCompoundDrawables(d, null, null, null);
		btnAdd.setBackgroundResource(R.drawable.setupbutton);
		btnAdd.setSilverStyle(Gravity.NO_GRAVITY);
		btnAdd.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, Dimens.px(Dimens.isPhone() ? 75 : 110));
		layoutParams.topMargin = Dimens.px(rowOffset + buttonCount * rowHeight);
		layoutParams.leftMargin = Dimens.px(Dimens.isPhone() ? 20 : 30);
		layoutParams.rightMargin = Dimens.isPhone() ? Dimens.px(20) : Dimens.px(30);

		btnAdd.setLayoutParams(layoutParams);

		grid.addView(btnAdd);

		// The counter advances only after the view is added; resetButtonLayout sets it back to 0.
		buttonCount++;

		return btnAdd;
	}

	/**
	 * Call this before refilling a grid, or new buttons start below the rows already counted.
	 */
	protected void resetButtonLayout() {
		rowOffset = 0;
		buttonCount = 0;
	}

	public void confirmFactoryReset(Activity activity) {
		MessageDialog alert = new MessageDialog(activity) {

			@Override
			public void onYes() {
				// delete all files and settings
				DataStore.getInstance().deleteAll();

				// restart Application
				IRControlApplication.getInstance().reset();

				// Services stop only after the data is deleted. The activity then finishes and
				// MainActivity is started again; CLEAR_TOP drops any activities above an existing
				// MainActivity in the task.
				IRControlApplication.stopServices();
				activity.finish();
				Intent i = new Intent(activity, MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(i);
				super.onYes();
			}
		};
		alert.show();
		alert.setTitle("Process Factory Reset");
		alert.setMessage("Delete all your IRControl data ?");
	}

	/**
	 * Request code that handleActivityResult matches against the document picker's result.
	 */
	private static int REQUEST_IMPORT_FILE = 1;
	/**
	 * Set at the end of each importBackup call, after the dialog is shown. The dialog's close and
	 * importFile stop whichever instances are current.
	 */
	private TransferManager dataManager;
	private WifiServer wifiServer;

	public void importBackup(final Activity activity, int graphicResource, int rowsUsed, int posLeft, int posRight) {
		// From Android 10 (Q), an empty zero-sized panel dialog launches the ACTION_OPEN_DOCUMENT
		// picker once it is shown and handles the result. Older versions browse with
		// FileChooserDialog.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			PanelDialogBase dialog = new PanelDialogBase(activity, 0, 0) {
				@Override
				protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
					super.handleActivityResult(requestCode, resultCode, data);
					File settingsFile = null;
					File filesDir = activity.getFilesDir();
					// Any other request code, or no data because the picker was left without a
					// choice, skips straight to close.
					if (requestCode == REQUEST_IMPORT_FILE && data != null) {
						try {
							// The content URI is turned into a File; a null result skips the
							// import but still closes the dialog.
							settingsFile = UriFiles.toFile(data.getData());

							if (settingsFile != null) {
								FileInfo info = DataStore.getInstance().readFileInfo(settingsFile.getAbsolutePath());
								ImportFileType infoType = info.getType();

								if (infoType.equals(ImportFileType.BACKUP)) {
									// Services are stopped before restore overwrites the files
									// dir, and the app restarts afterwards.
									DataStore.getInstance().prepareRestore();
									IRControlApplication.stopServices();
									DataStore.getInstance().restore(settingsFile, filesDir);
									IRControlApplication.getInstance().restart(activity);
								} else if (infoType.equals(ImportFileType.EXPORT)) {
									// prepareImport, importData and finishImport must run in this
									// order.
									DataStore.getInstance().prepareImport();
									DataStore.getInstance().importData(settingsFile);
									DataStore.getInstance().finishImport();
									IRControlApplication.getInstance().restart(activity);
								} else if (infoType.equals(ImportFileType.DATAINSTALL)) {
									// A data install does not restart the app; it is handed to
									// TaskRunner with the FileInfo already read.
									TaskRunner.execute(new Task() {

										@Override
										public void run() {
											new DataInstaller(info).install();
										}
									});

								} else if (infoType.equals(ImportFileType.SERVICEFILE)) {
									IRControlApplication.stopServices();
									DataStore.getInstance().restore(settingsFile, filesDir);
									IRControlApplication.getInstance().restart(activity);
								} else {
									MessageBox.show("Restore", "Wrong type of input file!");
								}
							}
						} catch (Exception e) {
							// The failure is only logged; the dialog still closes below.
							Logger.error("Error while import file.", LogLevel.FILESYSTEM, e);
						}
					}

					// Runs for every result, which also stops the Wi-Fi server and the transfer
					// manager.
					close();
				}

				@Override
				public void close() {
					super.close();
					wifiServer.stop();
					dataManager.stop();
				}

				@Override
				public void buildContent(RelativeLayout contentLayout, Object data) {
				}

				@Override
				public void onShown() {
					super.onShown();
					Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					// Any MIME type is allowed; the real type check is the FileInfo read after
					// selection.
					i.setType("*/*");
					getActivity().startActivityForResult(i, REQUEST_IMPORT_FILE);
				}
			};
			dialog.show();
		} else {
			FileChooserDialog dialog = new FileChooserDialog(activity) {
				// Lets close be held back: a wrong file type sets this to false so the chooser
				// stays open for another pick, and onReset sets it back to true.
				private boolean proceed = true;

				@Override
				public void close() {
					if (proceed) {
						super.close();
						wifiServer.stop();
						dataManager.stop();
					}
				}

				@Override
				public void onReset() {
					super.onReset();
					proceed = true;
				}

				@Override
				public void onFileSelected() {
					File selectedFile = getSelectedFile();
					File filesDir = activity.getFilesDir();
					try {
						FileInfo info = DataStore.getInstance().readFileInfo(selectedFile.getAbsolutePath());
						ImportFileType infoType = info.getType();

						if (infoType.equals(ImportFileType.BACKUP)) {
							DataStore.getInstance().prepareRestore();
							IRControlApplication.stopServices();
							DataStore.getInstance().restore(selectedFile, filesDir);
							IRControlApplication.getInstance().restart(activity);
							// Only this branch calls the chooser's own onFileSelected and base
							// close. The base close bypasses the override above, so the server and
							// the transfer manager are not stopped here.
							super.onFileSelected();
							super.close();
						} else if (infoType.equals(ImportFileType.EXPORT)) {
							DataStore.getInstance().prepareImport();
							DataStore.getInstance().importData(selectedFile);
							DataStore.getInstance().finishImport();
							IRControlApplication.getInstance().restart(activity);
						} else if (infoType.equals(ImportFileType.DATAINSTALL)) {
							proceed = true;
							TaskRunner.execute(new Task() {

								@Override
								public void run() {
									new DataInstaller(info).install();
								}
							});
						} else if (infoType.equals(ImportFileType.SERVICEFILE)) {
							IRControlApplication.stopServices();
							DataStore.getInstance().restore(selectedFile, filesDir);
							IRControlApplication.getInstance().restart(activity);
						} else {
							// Keeps the chooser open behind the message so another file can be
							// picked.
							proceed = false;
							MessageBox.show("Restore", "Wrong type of input file!");
						}
					} catch (Exception e) {
						Logger.error("Error while restore Backup", LogLevel.CORE, e);
					}
				}
			};
			dialog.show();
			dialog.setTitle("Import ...");

			// The allowed extensions are set, and then refresh is called on the shown dialog.
			dialog.setFileExtensions(DataStore.FILE_EXTENSIONS);
			dialog.refresh();
		}

		// The transfer manager is initialised, prepared and started in that order. It gets the
		// Wi-Fi server only after the server has started.
		dataManager = TransferManager.getInstance();
		dataManager.init();
		dataManager.prepare();
		dataManager.start();

		/* start wifi server */
		wifiServer = new WifiServer(new WifiServer.Listener() {

			// Every received file goes to importFile; onFinished does nothing.
			@Override
			public void onFileReceived(File file) {
				Logger.info("WifiDirect file received ", LogLevel.NETWORK);
				importFile(file);
			}

			@Override
			public void onFinished() {
			}
		});
		wifiServer.start();
		Logger.info("WifiServer started on Port " + wifiServer.getPort(), LogLevel.NETWORK);
		dataManager.setWifiServer(wifiServer);
	}

	/**
	 * Imports a file received over Wi-Fi, using the current activity and the application's files
	 * dir. Unlike the local routes, it has no data-install branch, and other types are ignored.
	 * Because no dialog close follows, each applied branch stops the server and the transfer
	 * manager itself before restarting.
	 */
	private void importFile(File file) {
		Activity activity = IRControlApplication.getCurrentActivity();
		File filesDir = IRControlApplication.getInstance().getFilesDir();
		try {

			FileInfo info = DataStore.getInstance().readFileInfo(file.getAbsolutePath());
			ImportFileType infoType = info.getType();

			if (infoType.equals(ImportFileType.BACKUP)) {
				IRControlApplication.stopServices();
				DataStore.getInstance().prepareRestore();
				IRControlApplication.stopServices();
				DataStore.getInstance().restore(file, filesDir);
				// Resets the app state before restarting, so the restarted app uses the restored
				// data.
				AppState.reset();
				wifiServer.stop();
				dataManager.stop();
				IRControlApplication.getInstance().restart(activity);
			} else if (infoType.equals(ImportFileType.EXPORT)) {
				DataStore.getInstance().prepareImport();
				DataStore.getInstance().importData(file);
				DataStore.getInstance().finishImport();
				AppState.reset();
				wifiServer.stop();
				dataManager.stop();
				IRControlApplication.getInstance().restart(activity);
			} else if (infoType.equals(ImportFileType.SERVICEFILE)) {
				IRControlApplication.stopServices();
				DataStore.getInstance().restore(file, filesDir);
				wifiServer.stop();
				dataManager.stop();
				IRControlApplication.getInstance().restart(activity);
			}
		} catch (Exception e) {
			Logger.error("Error while import transfer file", LogLevel.CORE, e);
		}
	}

	/**
	 * The update runs only from onYes; answering no does nothing here.
	 */
	public void confirmInternalStorageUpdate(Activity activity) {
		MessageDialog alert = new MessageDialog(activity) {

			@Override
			public void onYes() {
				// update Internal Storage
				DataStore.getInstance().updateInternalStorage();
				super.onYes();
			}
		};
		alert.show();
		alert.setTitle("Application Internal Storage");
		alert.setMessage("Update Application Internal Storage?");
	}

	public void openNetworkInfo(Activity activity) {
		Intent i = new Intent(activity.getApplicationContext(), NetworkInfoActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// Starts network info with request code 0 and without a transition animation.
		activity.startActivityForResult(i, 0);
	}

}
