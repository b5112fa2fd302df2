/*
 * Subclasses the AndroidX FileProvider unchanged, as a separately named provider class.
 */
package com.galtenor.feedback.impl.images;

public class CameraFileProvider extends androidx.core.content.FileProvider {
}
