/*
 * Subclasses FileProvider unchanged, giving the app a provider class of its own.
 */
package eg.edu.mans.mustudentportal.utils;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
