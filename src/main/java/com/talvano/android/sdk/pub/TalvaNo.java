/*
 * Holds the single SDK instance behind static methods. initialize builds a TalvaNoSdkImpl only
 * when none exists, and getInstance throws until then. shutdown releases the instance and clears
 * it, so a later initialize starts over.
 */
package com.talvano.android.sdk.pub;

import android.content.Context;
import android.util.Log;

import com.talvano.android.sdk.internal.TalvaNoSdkImpl;

//==================================================================================================
//
//  TalvaNo.java
//
//  Singleton object which is the entry point for the TalvaNo SDK
//
//==================================================================================================

public abstract class TalvaNo implements TalvaNoSdk
{
	//==============================================================================================
	//  Private Data Members
	//==============================================================================================

	private static TalvaNoSdk instance = null;

	//==============================================================================================
	//  Public Static Methods
	//==============================================================================================

	public static TalvaNoSdk initialize(Context context, InitCallback callback)
	{  if(!isInitialized())
	   {  Log.i("VB::SDK", "Initialize() Version: " + SdkVersion.getSdkVersion());
	
	      // The callback goes to the new implementation. On a repeat call it is told 0 at once
	      // instead, and the existing instance is returned.
	      setInstance(new TalvaNoSdkImpl(context, callback)); }
	
	   else if(callback != null)
	      callback.onInitResult(0);
	
	   return instance; }

	/**
	 * Replaces the instance directly, without releasing the previous one.
	 */
	public static void setInstance(TalvaNoSdk target)
	{  instance = target; }

	public static void shutdown()
	{  if(instance != null)
	   {  checkInitialized();
	
	      instance.release(); }
	
	   // Cleared even when nothing was set, so calling shutdown twice does no harm.
	   instance = null; }

	public static TalvaNoSdk getInstance()
	{  if(instance == null)
	      throw new IllegalStateException("SDK Not initialized");
	
	   return instance; }

	public static boolean isInitialized()
	{  return (instance != null); }

	protected static void checkInitialized()
	{  if(!isInitialized())
	      throw new IllegalStateException("VB::SDK- Class not initialized"); }
}
