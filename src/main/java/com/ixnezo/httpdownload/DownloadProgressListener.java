package com.ixnezo.httpdownload;

/**
 * Told the number of bytes downloaded so far; the last call gives the whole file size.
 */
public interface DownloadProgressListener {
	void onDownloadSize(int size);
}
