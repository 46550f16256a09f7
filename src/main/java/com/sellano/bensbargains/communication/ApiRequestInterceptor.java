/*
 * Adds the stored token as an Access-Key header to each outgoing Retrofit request, leaving the
 * header off when the token is empty.
 */
package com.sellano.bensbargains.communication;

import com.sellano.bensbargains.utils.AppSharePreferences;

import retrofit.RequestInterceptor;

public class ApiRequestInterceptor implements RequestInterceptor {
    @Override
    public void intercept(RequestFacade requestFacade) {

        String token = AppSharePreferences.getInstance().getToken();

        if(!token.equals("")){
            requestFacade.addHeader("Access-Key", token);
        }

    }
}
