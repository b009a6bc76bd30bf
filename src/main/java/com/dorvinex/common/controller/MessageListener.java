/*
 * Callback interface that takes a single message string.
 */
package com.dorvinex.common.controller;

public interface MessageListener {
	void onMessage(String message);
}
