package com.talvano.android.sdk.pub;

import android.os.IInterface;

import org.json.JSONObject;

//==================================================================================================
//
//  RecognitionCallback  TalvaNo.android.pub
//
//  Callback function for recognition results.
//
//==================================================================================================

public interface RecognitionCallback extends IInterface
{
	//==============================================================================================
	//  Public Methods
	//==============================================================================================

	public boolean onRecognitionResult(RecognitionResult result, JSONObject rawUpdate);
}
