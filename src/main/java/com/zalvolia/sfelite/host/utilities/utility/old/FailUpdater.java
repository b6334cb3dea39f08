/*
 * Carries a failed request's exception and data as a Runnable, so the request loops can post it to
 * the main-thread Handler, where run logs and passes both to the owner's handleRequestFailed.
 */
package com.zalvolia.sfelite.host.utilities.utility.old;

import android.util.Log;

import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestDataOwner;

public class FailUpdater implements Runnable {
    private RequestDataOwner owner;
    private Exception ex;
    private RequestData data;

    public FailUpdater(RequestDataOwner owner, Exception ex, RequestData data){
        this.owner = owner;
        this.ex = ex;
        this.data = data;
    }

    public void run(){
        Log.d("HttpPostHandler", "Post Failed!");
        this.owner.handleRequestFailed(this.ex, this.data);
    }
}
