/*
 * Extracts zip archives from a file path or an input stream into an existing directory, and
 * returns that directory with a trailing separator. Both entry points validate their arguments and
 * share extractEntries. It walks entries in archive order, creates parent directories, rejects
 * names that resolve outside the target and copies each file's bytes. Every failure surfaces as an
 * unchecked exception: I/O errors pass through sneakyThrow, and extraction errors are wrapped in
 * RuntimeException.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Zip解压工具类
 */
public class ZipUtils {

    /**
     * 解压文件到指定目录
     *
     * @param zipFile       需要解压文件的路径
     * @param unzipFilePath 解压后文件目标路径
     */
    public static String unzipFile(String zipFile, String unzipFilePath) {
        try {
            File fileOri = new File(zipFile);
            // A directory is rejected here. A missing file passes this check, but FileInputStream
            // below then throws, and that IOException leaves through sneakyThrow.
            if (fileOri.isDirectory()) {
                throw new RuntimeException("需要解压的文件不合法!");
            }
            if (!new File(unzipFilePath).isDirectory()) {
                throw new RuntimeException("输出路径不合法!");
            }
            // Ensures the prefix ends in a separator so entry names can be appended directly; for
            // example, /data/out becomes /data/out/.
            if (!unzipFilePath.endsWith(File.separator)) {
                unzipFilePath += File.separator;
            }

            String[] existing = new File(unzipFilePath).list();
            // Recorded before extracting, so cleanup on failure only removes a directory that held
            // nothing beforehand. A directory that already had files is never deleted here.
            boolean wasEmpty = existing == null || existing.length == 0;
            FileInputStream fi = new FileInputStream(zipFile);
            ZipInputStream zi = new ZipInputStream(fi);
            try {
                extractEntries(unzipFilePath, zi);
            } catch (Exception e) {
                // Both streams are closed before any cleanup, and the cause is wrapped in the
                // rethrown exception.
                zi.close();
                fi.close();
                if (wasEmpty) {
                    FileUtil3.deleteDir(unzipFilePath);
                }
                throw new RuntimeException("解压失败：", e);
            }
            zi.close();
            fi.close();
            GameLog.info("gamesdk_ZipUtils", "decompressionFile: " + unzipFilePath);
            return unzipFilePath;
        } catch (IOException e) {
            // Rethrows the checked IOException unchanged without declaring it.
            throw sneakyThrow(e);
        }
    }

    private static void extractEntries(String unzipFilePath, ZipInputStream zi)
            throws Exception {
        ZipEntry zipEntry = zi.getNextEntry();
        GameLog.info("gamesdk_ZipUtils", "decompressionFile nextEntry: " + zipEntry.getName());

        // Each entry is fully handled and closed before getNextEntry moves on, so files are
        // written in archive order.
        while (zipEntry != null) {
            final String fileName = zipEntry.getName();

            final String[] fileNameArray = fileName.split("/");
            StringBuilder filePath = new StringBuilder();
            // Creates each parent directory of the entry one segment at a time, leaving the last
            // segment for the code below. For example, a/b/c.txt creates a/ and then a/b/. The
            // segments . and .. are never appended.
            for (int i = 0; i < fileNameArray.length - 1; i++) {
                String aFileNameArray = fileNameArray[i];
                if (!aFileNameArray.equals(".") && !aFileNameArray.equals("..")) {
                    filePath.append(aFileNameArray).append("/");
                    FileUtil3.createDir(unzipFilePath + filePath.toString());
                }
            }
            String unZipFileName = unzipFilePath + fileName;
            // 防止条目名通过 ../ 写到目标目录之外
            String canonicalDir = new File(unzipFilePath).getCanonicalPath();
            // With target /data/out/ and entry ../x.txt, the canonical target is /data/x.txt. That
            // neither equals /data/out nor starts with /data/out/, so extraction stops.
            String canonicalTarget = new File(unZipFileName).getCanonicalPath();
            if (!canonicalTarget.equals(canonicalDir)
                    && !canonicalTarget.startsWith(canonicalDir + File.separator)) {
                throw new IOException("非法的压缩条目: " + fileName);
            }
            // Names ending in / are directory entries and only create the directory. Any other
            // entry is a file, copied in 1 KiB chunks until the entry's data ends.
            if (!unZipFileName.endsWith("/")) {
                File file = new File(unZipFileName);
                FileUtil3.createFile(unZipFileName);
                GameLog.info("gamesdk_ZipUtils", "decompressionFile: " + file.getAbsolutePath());
                FileOutputStream fw = new FileOutputStream(file);
                BufferedOutputStream bw = new BufferedOutputStream(fw);
                byte[] buffer = new byte[1024];
                int num;
                while ((num = zi.read(buffer)) != -1) {
                    bw.write(buffer, 0, num);
                }
                bw.close();
                fw.close();
            } else {
                FileUtil3.createDir(unZipFileName);
            }
            // Finishes the current entry before moving to the next one.
            zi.closeEntry();
            zipEntry = zi.getNextEntry();
        }
    }

    /**
     * 解压输入流到指定目录
     *
     * @param inputStream   需要解压的输入流
     * @param unzipFilePath 解压后文件目标路径
     */
    public static String unzipStream(InputStream inputStream, String unzipFilePath) {
        try {
            if (inputStream == null) {
                throw new RuntimeException("需要解压的文件不合法!");
            }
            if (!new File(unzipFilePath).isDirectory()) {
                throw new RuntimeException("输出路径不合法!");
            }
            if (!unzipFilePath.endsWith(File.separator)) {
                unzipFilePath += File.separator;
            }

            // Unlike unzipFile, a failure here leaves any files already extracted in place. The
            // caller's stream is closed on both the success and the failure path.
            ZipInputStream zi = new ZipInputStream(inputStream);
            try {
                extractEntries(unzipFilePath, zi);
            } catch (Exception e) {
                zi.close();
                inputStream.close();
                throw new RuntimeException("解压失败：", e);
            }
            zi.close();
            inputStream.close();
            return unzipFilePath;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * 不声明受检异常，原样抛出
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the checked exception leaves unchanged. Callers
        // see only the RuntimeException return type and can write throw sneakyThrow(e).
        throw (T) thrown;
    }

}
