package com.talvano.android.sdk.pub;

//==================================================================================================
//
//  TransactionId  TalvaNo.android.pub
//
//  Unique identifier for a message transaction.
//
//==================================================================================================

public interface TransactionId
{
}
