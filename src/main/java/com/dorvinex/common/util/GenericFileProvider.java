/*
 * Support-library FileProvider subclass adding nothing; all behaviour is inherited.
 */
package com.dorvinex.common.util;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
