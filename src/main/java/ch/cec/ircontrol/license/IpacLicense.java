package ch.cec.ircontrol.license;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

import ch.cec.ircontrol.IRControlApplication;

public class IpacLicense {

	private static final int TRIAL_DAYS = 14;
	private static final long DAY = 24L * 60 * 60 * 1000;

	private static SharedPreferences settings() {
		return IRControlApplication.getContext().getSharedPreferences("ipacSettings", Context.MODE_PRIVATE);
	}

	public static boolean isPurchased() {
		return settings().getLong("license", -1) > 0;
	}

	// first use is recorded once, and lowered to now when it lies ahead; "trialSeen" keeps the latest time seen so a date set back gains nothing
	public static int getTrialDaysLeft() {
		SharedPreferences settings = settings();
		long now = new Date().getTime();
		if (settings.getLong("trialStart", now) >= now)
			settings.edit().putLong("trialStart", now).commit();
		long seen = Math.max(now, settings.getLong("trialSeen", now));
		settings.edit().putLong("trialSeen", seen).commit();
		return (int) Math.max(0, TRIAL_DAYS - (seen - settings.getLong("trialStart", now)) / DAY);
	}
}
