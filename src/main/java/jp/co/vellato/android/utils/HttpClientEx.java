/*
 * Sends blocking GET and POST requests over HttpURLConnection and returns the body as text
 * (requestBase) or raw bytes (requestBase2). Each public request method ends in one of these two.
 * Both follow the same steps: open the connection, set headers and the stored cookie, connect,
 * write any form body, record the status, read the body, keep any Set-Cookie and disconnect. The
 * cookie and the last status code are instance state, so one client carries a session across
 * calls, and concurrent calls share them.
 */
package jp.co.vellato.android.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpClientEx {
	private String mScheme;
	private int mHttpPort;
	private int mHttpsPort;
	private boolean enableCookie;
	private String mCookie;
	/**
	 * -1 means no status was received; each request resets it before connecting.
	 */
	private int mLastStatusCode = -1;

	private boolean sslEnable = false;

	public HttpClientEx(String scheme, int http, int https) {
		mScheme = scheme;
		mHttpPort = http;
		mHttpsPort = https;
	}

	public HttpClientEx() {
		this("http", 80, 443);
	}

	public String getRequest(String url) throws IOException {
		return getRequest(url, null);
	}

	public String getRequest(String url, Map<String, String> headers) throws IOException {
		return getRequest(url, headers, null);
	}

	public String getRequest(String url, Map<String, String> headers
			, String charset) throws IOException {
		return requestBase(url, "GET", null, headers, charset);
	}


	private String requestBase(String requestUrl, String method, Map<String, String> params
			, Map<String, String> headers
			, String charset) throws ProtocolException, MalformedURLException, IOException {
		URL url = new URL(requestUrl);
		HttpURLConnection con = null;
		// Reset first so that a request failing before any response leaves -1 instead of the
		// previous call's code.
		mLastStatusCode = -1;

		try {
			con = (HttpURLConnection) url.openConnection();
			con.setAllowUserInteraction(false);
			// Redirects are not followed, so a 3xx comes back as the status along with its own
			// body.
			con.setInstanceFollowRedirects(false);
			con.setRequestMethod(method);
			con.setUseCaches(false);
			con.setReadTimeout(5000);
			con.setConnectTimeout(5000);

			// A JVM-wide property, so it turns off keep-alive for every later HttpURLConnection in
			// the process, not just this one.
			System.setProperty("http.keepAlive", "false");

			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					con.setRequestProperty(header.getKey(), header.getValue());
				}
			}


			// Set after the caller's headers, so it replaces any Cookie header the caller passed.
			if (mCookie != null) {
				con.setRequestProperty("Cookie", mCookie);
			}



			// doOutput must be set before connect(). Only POST sends a body; GET keeps the default
			// flags (input on, output off) and skips the write below.
			if (method.equals("POST")) {
				con.setDoInput(true);
				con.setDoOutput(true);
			}


			con.connect();

			if (con.getDoOutput() && con.getDoInput()) {
				DataOutputStream wr = new DataOutputStream(con.getOutputStream());
				// For POST, params must be non-null, because createPostData iterates it directly.
				wr.writeBytes(createPostData(params));
				wr.flush();
				wr.close();
			}


			// Recorded before the body is read. For an error status getInputStream throws an
			// IOException, and the caller can still read the code through getLastStatusCode.
			mLastStatusCode = con.getResponseCode();
			String ret = convertToString(con.getInputStream(), charset);
			// A response without Set-Cookie keeps the stored cookie.
			if (con.getHeaderField("Set-Cookie") != null) {
				// getHeaderField returns only the last value when several Set-Cookie headers
				// arrive, so only that one is kept.
				mCookie = con.getHeaderField("Set-Cookie");
			}
			return ret;
		} finally {
			if (con != null) {
				// Runs on both success and exception, after the body has been fully read.
				con.disconnect();
			}
		}
	}

	/**
	 * Same flow as requestBase, but it returns raw bytes. It allows 15 s instead of 5 s for
	 * connect and read, and it does not set the keep-alive property itself.
	 */
	private byte[] requestBase2(String requestUrl, String method, Map<String, String> params
			, Map<String, String> headers
			, String charset) throws IOException {
		URL url = new URL(requestUrl);
		HttpURLConnection con = null;
		mLastStatusCode = -1;

		try {
			con = (HttpURLConnection) url.openConnection();
			con.setAllowUserInteraction(false);
			con.setInstanceFollowRedirects(false);
			con.setRequestMethod(method);
			con.setUseCaches(false);
			con.setReadTimeout(15000);
			con.setConnectTimeout(15000);

			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					con.setRequestProperty(header.getKey(), header.getValue());
				}
			}

			if (mCookie != null) {
				con.setRequestProperty("Cookie", mCookie);
			}


			if (method.equals("POST")) {
				con.setDoInput(true);
				con.setDoOutput(true);
			}


			con.connect();

			if (con.getDoOutput() && con.getDoInput()) {
				DataOutputStream wr = new DataOutputStream(con.getOutputStream());
				wr.writeBytes(createPostData(params));
				wr.flush();
				wr.close();
			}


			mLastStatusCode = con.getResponseCode();
			byte[] ret = toBytes(con.getInputStream());
			if (con.getHeaderField("Set-Cookie") != null) {
				mCookie = con.getHeaderField("Set-Cookie");
			}
			return ret;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/**
	 * Copies the stream in 2048-byte chunks until read returns -1; an empty body gives a
	 * zero-length array.
	 */
	private byte[] toBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			byte[] buff = new byte[2048];
			for (int len = in.read(buff); len != -1; len = in.read(buff)) {
				out.write(buff, 0, len);
			}
			byte[] b = out.toByteArray();
			return b;
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	private String convertToString(InputStream is, String charset) throws IOException {
		// Decodes with the given charset, or the platform default when none is given.
		BufferedReader rd = new BufferedReader(charset != null ? new InputStreamReader(is, charset) : new InputStreamReader(is));
		char[] buff = new char[2048];
		StringBuffer response = new StringBuffer();

		try {
			// Reads up to 2048 chars per call. Closing the reader in finally also closes the
			// connection's input stream beneath it.
			for (int len = rd.read(buff); len != -1; len = rd.read(buff)) {
				response.append(buff, 0, len);
			}
		}finally {
			if (rd != null) {
				rd.close();
			}
		}
		return response.toString();
	}

	/**
	 * Builds key=value& pairs, URL-encoded in UTF-8, with a trailing '&'; for example {a=1,b=2}
	 * gives "a=1&b=2&". Order follows the map's iteration order.
	 */
	private String createPostData(Map<String, String> params) throws IOException {
		StringBuffer bf = new StringBuffer();
		for (Map.Entry<String, String> param : params.entrySet()) {
			bf.append(URLEncoder.encode(param.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(param.getValue(), "UTF-8"));
			bf.append("&");
		}
		return bf.toString();
	}

	/**
	 * Returns the body undecoded, for binary content; headers may be null.
	 */
	public byte[] getByteRequest(String url, Map<String, String> headers) throws IOException {
		return requestBase2(url, "GET", null, headers, null);
	}
	
	public int getLastStatusCode() {
		return mLastStatusCode;
	}

	public String postRequest(String url, Map<String, String> params
			, Map<String, String> headers
			, String charset) throws IOException {
		return requestBase(url, "POST", params, headers, charset);
	}

	/**
	 * Posts with no extra headers and decodes the reply with the platform default charset.
	 */
	public String postRequest(String url, Map<String, String> params) throws IOException {
		return postRequest(url, params, null, null);
	}

	public String getScheme() {
		return mScheme;
	}

	public int getHttpPort() {
		return mHttpPort;
	}

	public int getHttpsPort() {
		return mHttpsPort;
	}

	public void enableCookie(boolean enable) {
		this.enableCookie = enable;
	}

	/**
	 * Sent verbatim as the Cookie header on the next request, and replaced by any later
	 * Set-Cookie.
	 */
	public void setCookie(String cookie) {
		mCookie = cookie;
	}

	public String getCookie() {
		return mCookie;
	}

}
