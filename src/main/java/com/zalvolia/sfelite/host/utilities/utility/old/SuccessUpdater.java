/*
 * Wraps an owner and an HTTP response as a Runnable that the request loops post to the main-looper
 * Handler; run logs and hands the response to the owner's handleRequestSent.
 */
package com.zalvolia.sfelite.host.utilities.utility.old;

import android.util.Log;

import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestDataOwner;

import cz.msebera.android.httpclient.HttpResponse;

public class SuccessUpdater implements Runnable {
    private RequestDataOwner owner;
    private HttpResponse response;

    public SuccessUpdater(RequestDataOwner owner, HttpResponse response){
        this.owner = owner;
        this.response = response;
    }

    public void run(){
        Log.d("HttpPostHandler", "Post Sent!");
        this.owner.handleRequestSent(this.response);
    }
}
