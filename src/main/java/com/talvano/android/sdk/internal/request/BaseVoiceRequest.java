package com.talvano.android.sdk.internal.request;

import android.annotation.SuppressLint;
import android.util.Log;

import com.talvano.android.sdk.internal.model.RequestModel;
import com.talvano.android.sdk.internal.transaction.CallbackManager;
import com.talvano.android.sdk.internal.transaction.RequestManager2;
import com.talvano.android.sdk.internal.util.DeviceSupport;
import com.talvano.android.sdk.pub.AuthUtil;
import com.talvano.android.sdk.pub.SessionHandler;
import com.talvano.android.sdk.pub.TransactionId;
import com.talvano.android.sdk.pub.TalvaNo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the base class for all requests.  It provides shared functionality across different request types.
 */
public abstract class BaseVoiceRequest implements SessionHandler
{
    /**
     * Set once by the constructor. Subclasses reach it only through the request JSON built here
     * and the parameters read in handleRequest.
     */
    private RequestModel model;

    /**
     * Instantiates a BaseVoiceRequest
     * @param _model The data needed for the request
     */
    protected BaseVoiceRequest(RequestModel _model)
    {
        this.model = _model;
    }

    /**
     * Validate the options.
     * @param options The options to validate
     */
    private static void validateOptions(AuthUtil options)
    {
        if (options == null)
        {
            throw new IllegalArgumentException("Invalid RequestOptions");
        }
    }

    /**
     * Builds the resource URL based on the type of service and the input/output format.
     * @return The appropriate URL.
     */
    @SuppressLint("DefaultLocale")
    protected String buildUrl(AuthUtil options, String protocol, String service, String subPath)
    {
    	// The tenant is lowercased with the default locale, which is what the lint suppression
    	// covers. A null account or tenant throws a NullPointerException.
    	String tenant = options.getAccount().getTenant().toLowerCase();
        String url = "";
		url = protocol + options.getBaseUrl() + service + tenant + "/" + subPath;
				
        return url;
    }

    /**
     * Builds the request JSON object for the request.
     * @param options The options for the request
     * @return A JSON object for the request
     */
	public JSONObject buildRequestJson(AuthUtil options)
	{
		// Null options fail here, before the model is touched.
		validateOptions(options);

		// Add extra request specific information
		this.model.setExtraOptions(options);

	    try
	    {
	        JSONObject json = new JSONObject();
	        // setExtraOptions runs before serialization so the options are included in the model's
	        // JSON.
	        json.put("request", model.toJSONObject());
	        return json;
	    }
	    catch (JSONException e)
	    {
	        // JSON failures are rethrown unchecked, so callers never see a checked exception.
	        throw new IllegalStateException(e);
	    }
	}
	
    // SessionHandler implementation
	/**
	 * Reset the request back to it's original state
	 */
	@Override
	public void reset()
	{
		// VoiceRequest overrides reset, so this branch does not run for it. For any other subclass
		// this method does nothing.
		if (this instanceof VoiceRequest)
		{
			((VoiceRequest) this).reset();
		}
	}

	/**
	 * Null until handleRequest runs.
	 */
	private TransactionId transactionId;
	public TransactionId getTransactionId()
        {
		return transactionId;
	}

	@Override
	public boolean handleRequest(AuthUtil options)
	{
		validateOptions(options);

		// The id is resolved and stored in options before the network check, so even the failure
		// broadcast carries an id.
		this.transactionId = model.getRequestParameters().getRequestParams().getTransactionId();
		if (this.transactionId == null)
		{
			// If a transaction id wasn't provided create one
			this.transactionId = new com.talvano.android.sdk.internal.transaction.TransactionIdImpl();
		}

		// Place the transaction id in the request options
		options.setTransactionId(this.transactionId);

		boolean result = true;

		// When the network is unavailable, no active request is set, doExecute is skipped and
		// false is returned.
		if (DeviceSupport.shouldCheckNetwork() && !DeviceSupport.isNetworkAvailable(TalvaNo.getInstance().getContext()))
		{
	        String message = "Network Unavailable";
	        CallbackManager.broadcastSessionError2(this.transactionId, 2L, 1L, message);
	        result = false;
		}
		else
		{
			// Set the active request
		    RequestManager2.setActiveRequest(this.transactionId);
		    TransactionId auxTransactionId = this.model.getRequestParameters().getClientHeader().getTransactionId();
		    if(auxTransactionId != null){
		    	// Register the aux transaction id as well
		    	Log.v("VB::***********","TRANSACTION ID: " + this.transactionId);
		    	Log.v("VB::***********","AUX TRANSACTION ID: " + auxTransactionId);
		    	// The aux id is registered only when it differs from the main id, which is already
		    	// active.
		    	if(!this.transactionId.equals(auxTransactionId)){
		    		RequestManager2.addRequest(auxTransactionId);
		    	}
		    }
			// Runs only after the active request is set.
			result = this.doExecute(options);
		}

		return result;
	}

	protected abstract boolean doExecute(AuthUtil options);

}
