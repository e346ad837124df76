/*
 * An empty FileProvider subclass; all file-sharing behaviour comes from the androidx FileProvider.
 */
package com.pridevio.worldone;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {

}
