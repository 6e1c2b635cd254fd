/*
 * Fetches one URL into one local file. download() first opens a plain request to learn the size
 * and whether the server accepts byte ranges, then sizes the file on disk. It then either streams
 * that first reply into the file or closes it and starts one Part thread per byte range. Every
 * writer goes through save(), which writes at its own offset and adds to the shared downloadSize
 * through the synchronized append(). download() finishes by checking that this total equals the
 * reported size.
 */
package com.ixnezo.httpdownload;

import android.content.Context;

import com.ixnezo.utils.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file into saveDir, under the last part of its URL, with several threads that
 * each fetch one byte range. download() blocks until the file is complete and throws when a part
 * fails.
 */
public class FileDownloader {
	private static final int TIMEOUT_MS = 15000;

	private String downloadUrl;
	private File saveFile;
	private int threadNum;
	private int fileSize = 0;
	private int downloadSize = 0;

	public FileDownloader(Context context, String downloadUrl, File saveDir, int threadNum) {
		this.downloadUrl = downloadUrl;
		// A thread count of 0 or below becomes 1, which means a single stream.
		this.threadNum = threadNum < 1 ? 1 : threadNum;
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		// The file name is the text after the last '/', up to any '?'; for example
		// ".../fw/app.bin?x=1" gives "app.bin".
		String name = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		this.saveFile = new File(saveDir, name);
	}

	/**
	 * Size of the file in bytes, known once download() has started.
	 */
	public int getFileSize() {
		return fileSize;
	}

	public int download(final DownloadProgressListener listener) throws Exception {
		// Passing -1 sends no Range header. So this full request is both the size probe and, in
		// the single-stream case, the source of the data.
		HttpURLConnection conn = open(-1, -1);
		fileSize = conn.getContentLength();
		boolean ranges = "bytes".equals(conn.getHeaderField("Accept-Ranges"));
		if (fileSize <= 0) {
			conn.disconnect();
			throw new IOException("unknown file size: " + downloadUrl);
		}
		// Setting the full length in advance lets each part write at its own offset, in any order.
		RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
		file.setLength(fileSize);
		file.close();

		if (!ranges || threadNum == 1) {
			// The server sends the whole file in one piece.
			save(conn, 0, listener);
			conn.disconnect();
		} else {
			conn.disconnect();
			// This is ceiling division. For example, fileSize 10 with threadNum 3 gives block 4
			// and the ranges 0-3, 4-7 and 8-9; the last one is cut at the end of the file.
			int block = (fileSize + threadNum - 1) / threadNum;
			Part[] parts = new Part[threadNum];
			for (int i = 0; i < threadNum; i++) {
				int start = i * block;
				int end = Math.min(fileSize, start + block) - 1;
				parts[i] = new Part(start, end, listener);
				parts[i].start();
			}
			// Every part is joined before any error is checked, so the exception thrown is that of
			// the lowest-indexed part that failed.
			for (Part part : parts) {
				part.join();
			}
			for (Part part : parts) {
				if (part.error != null) {
					throw part.error;
				}
			}
		}
		// This catches a stream that ended early even though no read threw.
		if (downloadSize != fileSize) {
			throw new IOException("incomplete download: " + downloadSize + "/" + fileSize);
		}
		Log.File.d("downloaded " + downloadUrl + " to " + saveFile);
		return downloadSize;
	}

	private HttpURLConnection open(int start, int end) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		if (start >= 0) {
			conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
		}
		conn.connect();
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
			conn.disconnect();
			throw new IOException("HTTP " + code + ": " + downloadUrl);
		}
		return conn;
	}

	private void save(HttpURLConnection conn, int start, DownloadProgressListener listener) throws IOException {
		InputStream in = conn.getInputStream();
		RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
		try {
			file.seek(start);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				file.write(buf, 0, n);
				append(n, listener);
			}
		} finally {
			file.close();
			in.close();
		}
	}

	/**
	 * Part threads call this concurrently, so the running total is kept under a lock. The listener
	 * runs inside that lock and so always sees totals that rise from call to call.
	 */
	private synchronized void append(int size, DownloadProgressListener listener) {
		downloadSize += size;
		if (listener != null) {
			listener.onDownloadSize(downloadSize);
		}
	}

	private final class Part extends Thread {
		private int start, end;
		private DownloadProgressListener listener;
		private Exception error;

		Part(int start, int end, DownloadProgressListener listener) {
			this.start = start;
			this.end = end;
			this.listener = listener;
		}

		@Override
		public void run() {
			try {
				HttpURLConnection conn = open(start, end);
				try {
					save(conn, start, listener);
				} finally {
					conn.disconnect();
				}
			} catch (Exception e) {
				// The exception is kept here for download() to rethrow after every part has been
				// joined.
				error = e;
			}
		}
	}
}
