/*
 * Holds the settings and state of one resumable download. start2 hands the downloader and a
 * handler on the main looper to a worker thread, so listener callbacks run on the main thread.
 * Progress is saved to and restored from a temp file beside the target, whose path setFilePath
 * derives.
 */
package com.alipay.android.app.download;

import android.os.Looper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.net.ssl.SSLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class Downloader {
	/**
	 * 下载目标
	 */
	String url;

	/**
	 * 文件保存路径
	 */
	String filePath;

	String tempPath;

	/**
	 * 结果监听
	 */
	DownloadListener listener;

	/**
	 * 下载进度
	 */
	DownloadProgress progress;

	/**
	 * http读取的字节长度
	 */
	long fetchContentLength() {
		// Stays -1 when the request fails, since httpGet then returns null and the call throws.
		long contentLength = -1;
		try {
			HttpEntity entity = httpGet(url);
			contentLength = entity.getContentLength();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contentLength;
	}

	private static HttpEntity httpGet(String actionUrl) {
		try {
			HttpGet hget = new HttpGet(actionUrl);
			HttpClient client = new DefaultHttpClient();
			HttpResponse responseGet = client.execute(hget);

			int statusCode = responseGet.getStatusLine().getStatusCode();

			// Any status other than 200 is thrown and caught below, so the caller gets null.
			if (statusCode != HttpStatus.SC_OK) {
				throw new Exception("net work exception,ErrorCode :"
						+ statusCode);
			}

			return responseGet.getEntity();
		} catch (SSLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 支持断点的下载
	 */
	public void start2() {
		final DownloadProgressHandler handler = new DownloadProgressHandler(
				Looper.getMainLooper(), this);
		Thread work = new Thread(new DownloadTask(this, handler));
		work.start();
	}

	public void setListener(DownloadListener listener) {
		// A null listener is ignored, so an earlier one stays set.
		if (listener != null) {
			this.listener = listener;
		}
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Restores the saved progress from the temp file.
	 */
	void loadProgress() {

		ObjectInputStream temp = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(tempPath);
			temp = new ObjectInputStream(fis);
			// Reads downloaded, then total, the same order saveProgress writes them; a missing or
			// unreadable file leaves progress unchanged.
			progress.setDownloaded(temp.readLong());
			progress.setTotal(temp.readLong());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			try {
				fis.close();
			} catch (Exception e) {

			}

			try {
				temp.close();
			} catch (Exception e) {

			}
		}
	}

	protected void saveProgress() {

		ObjectOutputStream temp = null;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(tempPath);
			temp = new ObjectOutputStream(fos);
			temp.writeLong(progress.getDownloaded());
			temp.writeLong(progress.getTotal());
			temp.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			try {
				fos.close();
			} catch (Exception e) {

			}

			try {
				temp.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * When true, the handler reports downloaded bytes over total as a percentage; otherwise it
	 * shows 50 until finished.
	 */
	public boolean byteProgress = false;

	public void setFilePath(String filePath) {
		this.filePath = filePath;
		// For a file path a.apk the progress file is a.apk.tmp.
		tempPath = filePath + ".tmp";
	}

}
