/*
 * FileProvider subclass that adds no behaviour of its own.
 */
package com.fendabex.nbalivestream;

import androidx.core.content.FileProvider;

public class ZZFileProvider extends FileProvider {
}
