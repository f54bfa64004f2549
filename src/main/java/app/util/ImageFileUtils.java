/*
 * Returns a path, not yet created on disk, named image_ plus the current milliseconds inside a
 * sampleapp folder of the app's external pictures directory, making that folder first if it is
 * absent.
 */
package app.util;

import android.os.Environment;

import java.io.File;

import me.pellera.android.app.AppContext;

/**
 * 图片文件处理工具
 */
public class ImageFileUtils {

    public static File createImageFile() {
        File rootFile = new File(
                AppContext.getInstance().getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "sampleapp");
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }

        return new File(rootFile, "image_" + System.currentTimeMillis());
    }

}
