package com.talvano.android.sdk.pub;

/**
 * This version string is logged by TalvaNo.initialize and sent as "sdkVersion" in every request
 * header.
 */
public final class SdkVersion
{
	//==============================================================================================
	//  Private Constants
	//==============================================================================================

	static final boolean engineeringBuild = "RELEASE".equals("ENGINEERING");

	//==============================================================================================
	//  Public Static Methods
	//==============================================================================================

	public static final String getSdkVersion()
	{  return "1.9.25-RELEASE"; }
}
