/*
 * Records, for each check type, the day a once-daily check last ran, and reads a remote setting to
 * decide whether an upgrade is forced.
 */
package com.bralerix.launch;

import android.content.Context;
import android.text.TextUtils;

import com.bralerix.application.IMEApplication;
import com.bralerix.datacollect.agent.DataAgent;
import com.bralerix.util.DateUtils;
import com.bralerix.util.PrefUtils;

public class DailyCheck {

	public static boolean isCheckedToday(int checkType)
	{
		// Type 0 uses the app key; any other value shares the keyboard key.
		final String keyName=checkType ==0? "pref_current_date_app" : "pref_current_date_keyboard";
		String dateFlag=PrefUtils.getString(IMEApplication.getAppContext(), keyName);
		String currentDate = DateUtils.getTodayString();

		// A missing or empty stored date gives false, and so does yesterday's date, so the check
		// opens again each new day.
		return !TextUtils.isEmpty(dateFlag) && dateFlag.equals(currentDate);
	}

	public static void saveCheckedDate(int checkType)
	{
		final String keyName=checkType ==0? "pref_current_date_app" : "pref_current_date_keyboard";
		PrefUtils.putString(IMEApplication.getAppContext(), keyName, DateUtils.getTodayString());
	}

	public static boolean isUpgradeForced(Context context) {
		boolean isForced = false;
		String currentVersion = DataAgent.getFeatureValue(context, "force_upgrade_version");
		if (! TextUtils.isEmpty(currentVersion)) {
			// Only values above 18 force an upgrade; a non-numeric value throws
			// NumberFormatException out of this method.
			isForced = (Integer.parseInt(currentVersion) > 18);
		}
		return isForced;
	}
}
