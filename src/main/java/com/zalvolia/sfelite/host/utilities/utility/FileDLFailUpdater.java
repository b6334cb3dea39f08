/*
 * Runnable that holds a download failure, so handleDownloadFailed runs on whichever thread it is
 * posted to, with the exception and URL unchanged.
 */
package com.zalvolia.sfelite.host.utilities.utility;

import com.zalvolia.sfelite.host.utilities.interfaces.FileOwner;

public class FileDLFailUpdater implements Runnable {

	private FileOwner owner;
	private Exception ex;
	private String url;

	public FileDLFailUpdater(FileOwner owner, Exception ex, String url) {
		this.owner = owner;
		this.ex = ex;
		this.url = url;
	}

	@Override
	public void run() {
		owner.handleDownloadFailed(ex, url);
	}

}
