package com.dalbelio.request;

import android.content.Context;

import com.dalbelio.managers.UserManager;

/**
 * Asks the server who the stored token belongs to (UserManager.whoami): false when the server
 * refused the token, which also logs the user out.
 */
public class WhoamiRequest extends TLHttpRequest {

    public WhoamiRequest(Context context) {
        super(context);
    }

    @Override
    public Object performRequest() {
        // The request's result is whatever whoami returns, unchanged.
        return UserManager.getInstance(getContext()).whoami(getContext());
    }
}
