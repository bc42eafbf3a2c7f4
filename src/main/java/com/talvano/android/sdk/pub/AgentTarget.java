package com.talvano.android.sdk.pub;

//==================================================================================================
//
//  AgentTarget   TalvaNo.android.pub
//
//  Target of the voice interaction
//
//==================================================================================================

public interface AgentTarget extends AgentProvider
{
}
