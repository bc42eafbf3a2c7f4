package com.bralerix.inputmethod.keyboard.dango;

import com.bralerix.model.app.ResultData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback of a Dango sticker request, made for the query it was sent with: a response with data
 * goes to onResult, an empty one to onNoData, and an error or a failed call to onFailure.
 */
public abstract class DataRequestCallback<T> implements Callback<ResultData<T>> {
    protected final StickerQuery query;

    public DataRequestCallback(StickerQuery query) {
        this.query = query;
    }

    protected abstract void onNoData();

    protected abstract void onResult(T data);

    protected abstract void onFailure();

    @Override
    public void onResponse(Call<ResultData<T>> call, Response<ResultData<T>> response) {
        if (call.isCanceled()) {
            return;
        }
        if (!response.isSuccessful()) {
            onFailure();
        } else if (response.body() == null || response.body().data == null) {
            onNoData();
        } else {
            onResult(response.body().data);
        }
    }

    @Override
    public void onFailure(Call<ResultData<T>> call, Throwable t) {
        if (!call.isCanceled()) {
            onFailure();
        }
    }
}
