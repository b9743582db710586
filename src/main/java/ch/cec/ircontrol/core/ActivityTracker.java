/*
 * Keeps a static, synchronized list of live activities and the one last resumed, fed by the
 * application's lifecycle callbacks. setCurrent also registers, so a resumed activity is always in
 * the list. unregister clears current when it removes that activity.
 */
package ch.cec.ircontrol.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityTracker
{

	private static final List<Activity> activities = new ArrayList<Activity>();
	private static Activity current;


	public static synchronized void register(Activity activity)
	{
		// A duplicate registration is ignored, so each activity appears only once.
		if (!activities.contains(activity))
			activities.add(activity);
	}


	public static synchronized void unregister(Activity activity)
	{
		activities.remove(activity);
		if (current == activity)
			current = null;
	}


	public static synchronized void setCurrent(Activity activity)
	{
		register(activity);
		current = activity;
	}


	public static synchronized Activity getCurrent()
	{return current;}


	public static synchronized Activity[] getActivities()
	{return activities.toArray(new Activity[0]);}

}
