/*
 * Callbacks a file download reports to: progress, failure with its URL, and the received bytes.
 */
package com.zalvolia.sfelite.host.utilities.interfaces;

public interface FileOwner {
	public void handleDownloadProgress(int current, int max);
	public void handleDownloadFailed(Exception ex, String url);
	public void receiveFileData(byte[] data);
}
