/*
 * Turns download progress into listener callbacks on the looper it is built with: each message
 * rereads the downloader's progress and reports completion or failure. The downloader is held
 * weakly, and the completed flag stops repeat onComplete calls until resetCompleted clears it.
 */
package com.alipay.android.app.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.lang.ref.WeakReference;

final class DownloadProgressHandler extends Handler {
	WeakReference downloaderRef;

	boolean completed = false;

	DownloadProgressHandler(Looper looper, Downloader downloader) {
		super(looper);
		downloaderRef = new WeakReference(downloader);
	}

	void resetCompleted() {
		completed = false;
	}

	@Override
	public void handleMessage(Message msg) {
		if (((Downloader)downloaderRef.get()).listener != null) {
			try {
				// Without byte progress the value stays 50 while running and becomes 100 once
				// finished; with it, 512 of 1024 bytes gives 50.
				float progress = 50;
				if (((Downloader)downloaderRef.get()).byteProgress) {
					progress = ((Downloader)downloaderRef.get()).progress.getDownloaded() * 100 / ((Downloader)downloaderRef.get()).progress.getTotal();
				} else if (((Downloader)downloaderRef.get()).progress.isFinished()) {
					progress = 100;
				}
				if (((Downloader)downloaderRef.get()).progress.isFinished()) {
					if (progress == 100 && !completed) {
						((Downloader)downloaderRef.get()).listener.onComplete();
						completed = true;
					} else if (progress > 100) {
						File f = new File(((Downloader)downloaderRef.get()).filePath);
						if (f.exists()) {
							f.delete();
						}
						f = new File(((Downloader)downloaderRef.get()).tempPath);
						if (f.exists()) {
							f.delete();
						}
						((Downloader)downloaderRef.get()).listener.onFailed();
					} else if (!completed) {
						((Downloader)downloaderRef.get()).listener.onFailed();
					}
				} else {
					// still downloading: nothing is reported
					DownloadListener listener = ((Downloader)downloaderRef.get()).listener;
				}
			} catch (Exception e) {
				((Downloader)downloaderRef.get()).listener.onFailed();
			}
		}
	}

}
