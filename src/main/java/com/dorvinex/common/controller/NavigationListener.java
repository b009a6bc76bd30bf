/*
 * Callback interface with two methods that take no arguments, onPrevious and onNext.
 */
package com.dorvinex.common.controller;

public interface NavigationListener {
    void onPrevious();
    void onNext();
}
