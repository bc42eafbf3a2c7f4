package com.talvano.android.sdk.pub;

//==================================================================================================
//
//  AgentMessage  TalvaNo.android.pub
//
//  Interface definition for an Agent Message.
//
//==================================================================================================

public interface AgentMessage extends AgentProvider
{
}
