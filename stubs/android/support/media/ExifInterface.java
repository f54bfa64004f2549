// Stands in for the support library's ExifInterface (com.android.support:exifinterface, not
// served), which subsampling-scale-image-view reads a file's orientation with. The members it
// calls hand on to the framework's android.media.ExifInterface.
package android.support.media;

import java.io.IOException;

public class ExifInterface {

    private final android.media.ExifInterface exif;

    public ExifInterface(String filename) throws IOException {
        exif = new android.media.ExifInterface(filename);
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return exif.getAttributeInt(tag, defaultValue);
    }
}
