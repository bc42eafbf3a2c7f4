/*
 * Speech recognition result handed to RecognitionCallback. It reports whether it is final, and
 * gives the candidate strings with their scores and a single utterance. Like the other public
 * result types, it extends AgentProvider.
 */
package com.talvano.android.sdk.pub;

import java.util.ArrayList;

//==================================================================================================
//
//  RecognitionResult   TalvaNo.android.pub
//
//  Result of a speech recognition
//
//==================================================================================================

public interface RecognitionResult extends AgentProvider
{
	//==============================================================================================
	//  Public Methods
	//==============================================================================================

	public boolean isFinalResult();

	public ArrayList<String> getStringArrayList();

	public ArrayList<Float> getScoreList();

	public String getUtterance();
}
