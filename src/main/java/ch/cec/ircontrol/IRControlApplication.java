/*
 * Holds the process-wide state behind static getters: the context, the "settings" preferences, the
 * debug flag and the tracked activities, which lifecycle callbacks feed into ActivityTracker.
 * loadControlFile installs the bundled "int" assets and Main.xml into the files dir when they are
 * absent, then cachePages parses every stored page so DeviceRegistry holds the devices they
 * declare. reset drops that state, so the next load parses again. Every static method that reads
 * instance relies on onCreate having run first.
 */
package ch.cec.ircontrol;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import java.io.File;
import java.io.InputStream;

import ch.cec.ircontrol.core.ActivityTracker;
import ch.cec.ircontrol.core.ControlParser;
import ch.cec.ircontrol.core.DeviceRegistry;
import ch.cec.ircontrol.core.LogLevel;
import ch.cec.ircontrol.core.Logger;
import ch.cec.ircontrol.data.DataStore;
import ch.cec.ircontrol.homewidget.RemoteViewService;
import ch.cec.ircontrol.license.IpacLicense;
import ch.cec.ircontrol.macro.ScheduleManager;
import ch.cec.ircontrol.storage.PageStorage;

public class IRControlApplication extends Application
{

	public static final int APP_TYPE_EXECUTOR = 1;
	/**
	 * Access level granted once the licence is purchased; getAccessLevel returns 0 otherwise.
	 */
	public static int proLevel = 1;

	private static IRControlApplication instance;

	/**
	 * Volatile so that a read of isLoaded on another thread sees the write made at the end of
	 * loadControlFile.
	 */
	private volatile boolean loaded;
	/**
	 * Read and written only inside the synchronized cachePages and reset, so it is guarded by this
	 * object's monitor.
	 */
	private boolean cached;


	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
		MainActivity.setAppContext(this);
		// Keeps ActivityTracker in step with the lifecycle: created activities are registered, the
		// resumed one becomes current, and destroyed ones are removed.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {ActivityTracker.register(a);}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {ActivityTracker.setCurrent(a);}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {ActivityTracker.unregister(a);}
		});
	}


	public static IRControlApplication getInstance()
	{return instance;}


	public static Context getContext()
	{return instance;}


	public static Activity getCurrentActivity()
	{return ActivityTracker.getCurrent();}


	public static Activity[] getActivities()
	{return ActivityTracker.getActivities();}


	public static int getAppType()
	{return APP_TYPE_EXECUTOR;}


	/**
	 * Returns 0 without a purchase, otherwise proLevel, which is 1 unless it was changed.
	 */
	public static int getAccessLevel()
	{return IpacLicense.isPurchased() ? proLevel : 0;}


	public static boolean isDemo()
	{return false;}


	/**
	 * Tests the FLAG_DEBUGGABLE bit of this package's ApplicationInfo.
	 */
	public static boolean isDebug()
	{return (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;}


	/**
	 * Returns null for a key that was never set. This is the same "settings" file that
	 * DataStore.deleteAll clears.
	 */
	public static String getPreference(String key)
	{return instance.getSharedPreferences("settings", MODE_PRIVATE).getString(key, null);}


	/**
	 * apply writes to disk in the background, but the new value is visible to getPreference at
	 * once.
	 */
	public static void setPreference(String key, String value)
	{instance.getSharedPreferences("settings", MODE_PRIVATE).edit().putString(key, value).apply();}


	public void loadControlFile()
	{
		// A missing "int" folder in the files dir means the internal assets were never copied, so
		// the whole "int" asset tree is copied then.
		if (!new File(getFilesDir(), "int").exists())
			DataStore.getInstance().updateInternalStorage();
		File main = new File(getFilesDir(), "Main.xml");
		// Main.xml is installed from the assets only when absent, so an existing one is kept. A
		// copy failure is logged and loading continues.
		if (!main.exists())
			try (InputStream in = getAssets().open("int/page/Main.xml"))
			{DataStore.copy(in, main);}
			catch (Exception e)
			{Logger.error("Error while installing Main.xml", LogLevel.FILESYSTEM, e);}
		// Parses nothing if the pages are already cached.
		cachePages(false);
		// Set last, so isLoaded turns true only after the pages are parsed.
		loaded = true;
	}


	public boolean isLoaded()
	{return loaded;}


	/**
	 * Parses the models of all page files, which registers the devices they declare.
	 * @param reload parse again even when the pages are cached
	 */
	public synchronized void cachePages(boolean reload)
	{
		// A call on cached pages returns at once unless reload forces a new parse.
		if (cached && !reload)
			return;
		// The registry is emptied first so that devices of removed pages do not remain; each parse
		// then registers its devices again. A page that fails is logged and the remaining pages
		// still load.
		DeviceRegistry.getInstance().clear();
		for (String name : PageStorage.pages().keySet())
			try
			{new ControlParser(name).init();}
			catch (Exception e)
			{Logger.error("Error while loading page "+ name, LogLevel.FILESYSTEM, e);}
		cached = true;
	}


	/**
	 * After this, the next loadControlFile call parses all pages again; TabControlpageActivity
	 * makes that call whenever isLoaded is false.
	 */
	public synchronized void reset()
	{
		loaded = false;
		cached = false;
		DeviceRegistry.getInstance().clear();
	}


	public static void stopServices()
	{
		ScheduleManager.stop();
		instance.stopService(new Intent(instance, RemoteViewService.class));
	}


	public void restart(Activity activity)
	{
		Intent intent = new Intent(activity, MainActivity.class);
		// NEW_TASK combined with CLEAR_TASK ends the activities of the current task and starts
		// MainActivity as the root of a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}

}
