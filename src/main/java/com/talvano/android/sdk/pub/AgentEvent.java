package com.talvano.android.sdk.pub;

//==================================================================================================
//
//  AgentEvent  TalvaNo.android.pub
//
//  Interface definition for an Agent Event.
//
//==================================================================================================

public interface AgentEvent extends AgentProvider
{
}
