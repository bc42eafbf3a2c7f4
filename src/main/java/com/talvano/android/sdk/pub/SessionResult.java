package com.talvano.android.sdk.pub;

//==================================================================================================
//
//  SessionResult   TalvaNo.android.pub
//
//  SessionService response
//
//==================================================================================================

public interface SessionResult extends AgentProvider
{
}
