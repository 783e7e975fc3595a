/*
 * Downloads a URL and streams the response body into a file, reporting progress, success with read
 * and write timings, or errors to an optional listener. download only builds and enqueues the
 * request; the status check, directory creation and copy loop all run inside the HttpCallback.
 * Failures end in onError, and the size passed tells them apart: -1 when no response arrived, 0
 * for a bad status or a directory error, and the bytes already written for a stream error.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class DownloadUtil {

    private final HttpClient httpClient;

    public DownloadUtil() {
        // Every download from this instance shares a 10 s connect timeout and a 20 s read timeout.
        httpClient = new HttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();

        httpClient.dispatcher();
    }

    // Download a byte stream and store it in a file
    public void download(final String url,
                         final String filePath,
                         final String fileName,
                         final DownloadListener2 listener) {
        // Accept-Encoding identity asks the server for an uncompressed body, so the bytes written
        // line up with contentLength and the percentage can reach 100.
        HttpRequest request = new HttpRequest.RequestBuilder()
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Accept-Encoding", "identity")
                .url(url)
                .build();

        httpClient.newCall(request).enqueue(new HttpCallback() {

            @Override
            public void onFailure(HttpCall call, IOException e) {
                if (listener != null) {
                    listener.onError(e, -1, "onFailure => ERROR:" + e.getMessage());
                }
            }

            @Override
            public void onResponse(HttpCall call, HttpResponse2 response) {
                // Any status other than exactly 200, other 2xx codes included, counts as failure,
                // and no file is written.
                if (response.code() != 200) {
                    Log.e("gamesdk_DownloadUtil", "onResponse: code= " + response.code());
                    if (listener != null) {
                        listener.onError(new Exception(response.message()), 0,
                                "onResponse => CODE:" + response.code());
                    }
                    return;
                }

                // May throw the IOException unchecked from ensureDirectory; it is reported to the
                // listener with size 0.
                String saveDirPath;
                try {
                    // Runs before the file is opened, so a directory failure leaves nothing on
                    // disk.
                    saveDirPath = ensureDirectory(filePath);
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError(e, 0, "onResponse => ERROR:" + e.getMessage());
                    }
                    return;
                }
                // An existing file with this name is replaced, because FileOutputStream truncates
                // it when opened.
                File saveFile = new File(saveDirPath, fileName);
                long fileSize = 0;

                // try-with-resources closes both streams even when a read or write throws. The
                // writer opens before the loop, so an empty body still leaves an empty file.
                try (InputStream reader = response.body().byteStream();
                     FileOutputStream writer = new FileOutputStream(saveFile)) {
                    byte[] bytes = new byte[4096];
                    long totalBytes = response.body().contentLength();
                    ReadWriteTimer timer = new ReadWriteTimer();
                    // Starting at -1 means the first chunk always triggers onProgress, even when
                    // it rounds to 0 percent.
                    int lastPercent = -1;
                    long totalBytesRead = 0;
                    while (true) {
                        timer.startRead();
                        int length = reader.read(bytes);
                        timer.stopRead();

                        if (length == -1) {
                            break;
                        }
                        timer.startWrite();
                        writer.write(bytes, 0, length);
                        timer.stopWrite();

                        totalBytesRead += length;
                        fileSize += length;

                        // Send a progress notification
                        int percentage = (int) (totalBytesRead * 100.0f / totalBytes);
                        if (listener != null && lastPercent != percentage) {
                            listener.onProgress(percentage);
                            lastPercent = percentage;
                        }
                    }

                    writer.flush();

                    // Send a completion notification
                    if (listener != null) {
                        listener.onSuccess(saveFile,
                                fileSize,
                                String.valueOf(timer.getReadTime()),
                                String.valueOf(timer.getWriteTime()));
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError(e, fileSize, "onResponse => ERROR:" + e.getMessage());
                    }
                }
            }
        });
    }

    // Ensure the existence of the directory, and return the directory path
    private String ensureDirectory(String dir) {
        // Returns the absolute path whether or not the directory already existed. Only an
        // IOException from createNewFile escapes, and it is rethrown unchecked.
        File file = new File(dir);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    throw sneakyThrow(e);
                }
            }
        }
        return file.getAbsolutePath();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Callback for download progress and result
    public interface DownloadListener2 {
        /**
         * readTimes and writeTimes are the timer's read and write totals, converted with
         * String.valueOf.
         */
        void onSuccess(File file, long fileSize, String readTimes, String writeTimes);

        void onProgress(int progress);

        /**
         * fileSize is -1 when no response arrived, 0 for a bad status or a directory error, and
         * the bytes written before the failure for a stream error.
         */
        void onError(Exception e, long fileSize, String msg);
    }
}
