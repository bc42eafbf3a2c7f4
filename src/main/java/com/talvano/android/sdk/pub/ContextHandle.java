package com.talvano.android.sdk.pub;

//==================================================================================================
//
//  ContextHandle  TalvaNo.android.pub
//
//  Saved state of the conversation, kept between requests.
//
//==================================================================================================

public interface ContextHandle
{
}
