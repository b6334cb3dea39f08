/*
 * Runnable that hands the downloaded bytes to their owner on the thread it is posted to, passing
 * the same array it was given.
 */
package com.zalvolia.sfelite.host.utilities.utility;

import com.zalvolia.sfelite.host.utilities.interfaces.FileOwner;

public class FileDLOkUpdater implements Runnable {

	private FileOwner owner;
	private byte[] data;

	public FileDLOkUpdater(FileOwner owner, byte[] data) {
		this.owner = owner;
		this.data = data;
	}

	@Override
	public void run() {
		owner.receiveFileData(data);
	}

}
