/*
 * Single-method callback interface; implementers decide what cancelDownload stops.
 */
package com.prirelio.network;

public interface ForCancelDownload {
	void cancelDownload();
}
