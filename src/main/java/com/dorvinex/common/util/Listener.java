/*
 * Empty interface with no methods, imposing nothing on implementers.
 */
package com.dorvinex.common.util;

public interface Listener {
}
