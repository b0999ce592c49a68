// Stand-in for android-transcoder's VideoCliper: cutting needs MediaCodec, which is not here, so the "clip" is a copy of the whole video.
package net.ypresto.androidtranscoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoCliper {

    private String outputPath;

    /**
     * startUs and endUs (microseconds) bound the wanted clip. Writes a temporary .mp4 file; false
     * when that fails.
     */
    public boolean decodeVideo(String inputPath, long startUs, long endUs) {
        try {
            File out = File.createTempFile("clip", ".mp4");
            try (InputStream in = new FileInputStream(inputPath);
                 OutputStream os = new FileOutputStream(out)) {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    os.write(buffer, 0, n);
                }
            }
            outputPath = out.getPath();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public String getOutputPath() {
        return outputPath;
    }
}
