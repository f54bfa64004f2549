/*
 * Reads a whole input stream into a string and then closes the stream; it returns null for a null
 * stream or when anything thrown during reading is caught.
 */
package app.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamUtils {

    public static String readToString(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        String result = null;
        try {
            // Decodes with the platform default charset, appending up to 1024 chars per read until
            // read returns -1.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            final char buffer[] = new char[1024];
            int count = 0;
            StringBuilder sb = new StringBuilder();
            while ((count = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, count);
            }
            result = sb.toString();
        } catch (Throwable e) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                }
            }
            return null;
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
        return result;
    }
}
