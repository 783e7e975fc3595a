/*
 * Plain FileProvider subclass, giving this package its own provider class.
 */
package com.evnovan.tz.proxy;

import android.support.v4.content.FileProvider;

public class TzFileProvider extends FileProvider {}
