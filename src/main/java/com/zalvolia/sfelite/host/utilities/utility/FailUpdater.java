/*
 * Runnable that delivers a failed request's exception and request to its owner. The worker thread
 * posts it to a Handler, so handleRequestFailed runs on that Handler's thread. Both post handlers
 * check that the owner is non-null before creating one.
 */
package com.zalvolia.sfelite.host.utilities.utility;

import android.util.Log;

import com.zalvolia.sfelite.host.utilities.interfaces.RequestData;
import com.zalvolia.sfelite.host.utilities.interfaces.RequestDataOwner;

public class FailUpdater implements Runnable {

    private RequestDataOwner owner;
    private Exception ex;
    private RequestData data;

    public FailUpdater(RequestDataOwner owner, Exception ex, RequestData data) {
        this.owner = owner;
        this.ex = ex;
        this.data = data;
    }

    @Override
    public void run() {
        Log.d("HttpPostHandler", "Post Failed!");
        owner.handleRequestFailed(ex, data);
    }

}
