/*
 * Turns every Retrofit failure into an ApiException: network failures get a localised generic
 * message read through BenApplication's static context, and every other kind keeps Retrofit's own
 * message.
 */
package com.sellano.bensbargains.communication;

import com.sellano.bensbargains.BenApplication;
import com.sellano.bensbargains.R;
import com.sellano.bensbargains.communication.exceptions.ApiException;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

public class CommunicationErrorHandler implements ErrorHandler {

    @Override
    public Throwable handleError(RetrofitError cause) {


        if(cause.getKind() == RetrofitError.Kind.NETWORK){

            return new ApiException(BenApplication.getContext().getString(R.string.general_network));
        }else {

            return new ApiException(cause.getMessage());
        }
    }
}
