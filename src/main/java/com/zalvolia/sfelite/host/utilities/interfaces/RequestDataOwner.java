/*
 * Receives the outcome of a posted request: the HTTP response on success, or the exception and the
 * request on failure.
 */
package com.zalvolia.sfelite.host.utilities.interfaces;

import cz.msebera.android.httpclient.HttpResponse;

public interface RequestDataOwner {

	void handleRequestSent(HttpResponse response);

	void handleRequestFailed(Exception ex, RequestData requestData);

}
