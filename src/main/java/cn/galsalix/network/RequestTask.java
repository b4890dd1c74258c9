/*
 * Background HTTP request that returns the response body as UTF-8 text, or null on failure, to a
 * listener on the UI thread.
 */
package cn.galsalix.network;

import android.os.AsyncTask;

import cn.galsalix.ftp.FTPWordActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 用法：rt.execute(url) 以GET请求；rt.execute(url, postWords, userId) 以POST提交两个值。
 * 返回网页内容，失败为null，在UI线程交给OnTaskListener
 */
public class RequestTask extends AsyncTask<String, Void, String> {

	private OnTaskListener onTaskListener = null;

	public void setOnTaskListener(OnTaskListener onTaskListener) {
		this.onTaskListener = onTaskListener;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			// Only the connect timeout is set; reading the response has none from this code.
			HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setConnectTimeout(6 * 1000);
			// Exactly three parameters switch to POST with a form body; any other count sends a
			// plain GET.
			if (params.length == 3) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				// Both values are URL-encoded as UTF-8, so spaces and '&' in the words cannot
				// break the form.
				String body = "postWords=" + URLEncoder.encode(params[1], "UTF-8")
						+ "&UserId=" + URLEncoder.encode(params[2], "UTF-8");
				try (OutputStream os = conn.getOutputStream()) {
					os.write(body.getBytes("UTF-8"));
				}
			}
			// Any status other than 200, redirects included, yields null.
			if (conn.getResponseCode() != 200) {
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				return new String(FTPWordActivity.readStream(in), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// Without a listener the result is dropped.
		if (onTaskListener != null) {
			onTaskListener.onCompleted(result);
		}
	}

	public interface OnTaskListener {
		public void onCompleted(String result);
	}
}
