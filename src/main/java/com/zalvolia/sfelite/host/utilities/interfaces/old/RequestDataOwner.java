/*
 * Request callbacks for the string-based contract: a response on success, an exception and the
 * request on failure, and a mock response given as a code object.
 */
package com.zalvolia.sfelite.host.utilities.interfaces.old;

import cz.msebera.android.httpclient.HttpResponse;

public interface RequestDataOwner {
    void handleRequestSent(HttpResponse response);
    void handleRequestFailed(Exception ex, RequestData requestData);
    void handleMockResponse(Object code);
}
