/*
 * Callback interface with an int progress value, a completion flag and a clear event.
 */
package com.dorvinex.common.controller;

public interface LoadListener {
	void onProgress(int current);
	void onLoadComplete(boolean stopped);
	void onClear();
}
