/*
 * Registers a FileProvider subclass and inherits all of its behaviour unchanged.
 */
package com.priravan.market.app;

import android.support.v4.content.FileProvider;

public class AnzhiFileProvider extends FileProvider {

}
