// Stand-in for android-transcoder's MediaTranscoder (ypresto): MediaCodec is not here, so the "transcode" copies the file as is.
package net.ypresto.androidtranscoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaTranscoder {

    public interface Listener {
        void onTranscodeProgress(double progress);

        void onTranscodeCompleted();

        void onTranscodeCanceled();

        void onTranscodeFailed(Exception exception);
    }

    private static final MediaTranscoder INSTANCE = new MediaTranscoder();

    public static MediaTranscoder getInstance() {
        return INSTANCE;
    }

    /** Writes outPath from inPath on a background thread, reporting progress from 0 to 1. */
    public void transcodeVideo(final String inPath, final String outPath, final Listener listener) {
        new Thread(() -> {
            try (InputStream in = new FileInputStream(inPath);
                 OutputStream out = new FileOutputStream(outPath)) {
                long total = new File(inPath).length();
                long done = 0;
                byte[] buffer = new byte[64 * 1024];
                int n;
                listener.onTranscodeProgress(0);
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    listener.onTranscodeProgress(total > 0 ? (double) done / total : 1);
                }
            } catch (Exception e) {
                listener.onTranscodeFailed(e);
                return;
            }
            listener.onTranscodeCompleted();
        }, "MediaTranscoder").start();
    }
}
