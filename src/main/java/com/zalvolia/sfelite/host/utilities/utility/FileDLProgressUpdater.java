/*
 * Runnable that passes one progress reading to its owner. The constructor takes progress before
 * total, and run passes them in that same order as current and max.
 */
package com.zalvolia.sfelite.host.utilities.utility;

import com.zalvolia.sfelite.host.utilities.interfaces.FileOwner;

public class FileDLProgressUpdater implements Runnable {

	private FileOwner owner;
	private int total, progress;

	public FileDLProgressUpdater(FileOwner owner, int progress, int total) {
		this.owner = owner;
		this.progress = progress;
		this.total = total;
	}

	@Override
	public void run() {

		owner.handleDownloadProgress(progress, total);

	}

}
