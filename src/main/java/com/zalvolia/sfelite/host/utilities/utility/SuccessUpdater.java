/*
 * Runnable that hands a completed response to its owner's handleRequestSent on the thread it is
 * posted to. Both post handlers post it to their own Handler, and they check that the owner is
 * non-null before creating one.
 */
package com.zalvolia.sfelite.host.utilities.utility;

import android.util.Log;

import com.zalvolia.sfelite.host.utilities.interfaces.RequestDataOwner;

import cz.msebera.android.httpclient.HttpResponse;

public class SuccessUpdater implements Runnable {

    private RequestDataOwner owner;
    private HttpResponse response;

    public SuccessUpdater(RequestDataOwner owner, HttpResponse response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void run() {
        Log.d("HttpPostHandler", "Post Success!");
        owner.handleRequestSent(response);
    }

}
