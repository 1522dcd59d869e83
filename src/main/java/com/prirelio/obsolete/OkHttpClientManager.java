package com.prirelio.obsolete;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Synchronous GETs through one shared OkHttp client; call from worker threads.
 */
public class OkHttpClientManager {
	/**
	 * One client for all calls shares its connection pool. A call waits at most 5 s to connect and
	 * 10 s between reads.
	 */
	private static final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(5, TimeUnit.SECONDS)
			.readTimeout(10, TimeUnit.SECONDS)
			.build();

	/**
	 * The body of a GET as text. Surrounding spaces of url are ignored and a raw backslash in the
	 * query is sent as it is. Throws IOException on a failed request or a non-2xx reply.
	 */
	public static String getAsString(String url) throws IOException {
		Request request = new Request.Builder().url(url.trim()).build();
		// try-with-resources closes the response and frees its connection, also when the non-2xx
		// throw leaves early.
		try (Response response = client.newCall(request).execute()) {
			if (!response.isSuccessful()) {
				throw new IOException("HTTP " + response.code() + " for " + url);
			}
			// Reads the whole body into memory.
			return response.body().string();
		}
	}
}
