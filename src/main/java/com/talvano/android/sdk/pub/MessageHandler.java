/*
 * Declares the receiver for SDK messages, each tagged with a MessageType alongside the Android
 * Message that carries it. It extends IInterface, so an implementation also supplies asBinder.
 * MsgUnknown comes first and so has ordinal 0.
 */
package com.talvano.android.sdk.pub;

import android.os.IInterface;
import android.os.Message;

//==================================================================================================
//
//  MessageHandler
//
//==================================================================================================

public interface MessageHandler extends IInterface
{
	//==============================================================================================
	//  Public Enums
	//==============================================================================================

	public enum MessageType
	{  MsgUnknown,
	   MsgAsrUtterance,
	   MsgBluetoothStartedListening,
	   MsgChangeRms,
	   MsgIntermediateUtterance,
	   MsgListeningError,
	   MsgListeningCancel,
	   MsgTtsCancel,
	   MsgMedia,
	   MsgMusic,
	   MsgResults,
	   MsgStartListening,
	   MsgStopListening,
	   MsgProcessing,
	   MsgWavBuffer,
	};

	//==============================================================================================
	//  Public Methods
	//==============================================================================================

	public boolean handleMessage(MessageType messageType, Message message);
}
