/*
 * Handles uncaught exceptions by appending the stack trace to a log.txt file, unless the same
 * trace is already there, and then killing the process. Each record is a "#" line holding the hash
 * of the trace text, a "*" line holding the byte length of the body, then a header line and the
 * trace itself. isAlreadyLogged finds earlier labels by skipping over each body using that length.
 * readLogs merges the log-directory file with the files-directory file and drops records in the
 * second file whose label already appeared in the first. clearLogs deletes both files.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.priravan.market.util.BuildOption;

import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashSet;

/**
 * crash日志
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Context context;

    public CrashHandler(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Returns as soon as the write is scheduled; the process is killed later inside the
        // background task. A null exception schedules nothing, so no kill happens.
        saveCrashLog(ex);
    }

    /**
     * 记录异常信息
     *
     * @param ex
     */
    private void saveCrashLog(final Throwable ex) {
        if (ex == null) {
            return;
        }
        // The path is read on the crashing thread, before the work is handed to TaskExecutor2.
        final String path = StatsReporter.getPath();
        TaskExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 生成标签并写入本地文件
                    String name = StorageDirs.getLogDirectory();
                    // Falls back to the app files directory when the log directory is not
                    // writable.
                    if (!FileUtil.isWritable(name)) {
                        name = StorageDirs.getFilesDirectory(context);
                    }
                    // Mode "rw" creates the file when it is missing, and the pointer starts at 0
                    // so the duplicate scan reads from the beginning.
                    RandomAccessFile accessFile = new RandomAccessFile(name + "log.txt", "rw");// 设置写入权限
                    if (isAlreadyLogged(ex, accessFile)) {
                        // 已记录过，不再写入
                    } else {
                        Writer write = new StringWriter();
                        PrintWriter printWriter = new PrintWriter(write);
                        ex.printStackTrace(printWriter);

                        StringBuilder sb = new StringBuilder();
                        sb.append(currentTimeString()).append(",")
                                .append("versionCode=").append("6680" + BuildOption.buildSuffix).append(",")
                                .append("sdk="+ (Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE))
                                .append("path=").append(path).append("\n");
                        // The label is String.hashCode of the trace text, so identical traces
                        // share a label and are written once; two different traces with equal
                        // hashes would also be treated as one.
                        byte[] labelData = ("#" + write.toString().hashCode() + "\n").getBytes();
                        byte[] topData = sb.toString().getBytes();
                        byte[] crashData = write.toString().getBytes();
                        // The length covers header plus trace bytes so readers can skip the whole
                        // body; for example a 60-byte header and a 940-byte trace give "*1000".
                        byte[] lengData = ("*" + (topData.length + crashData.length) + "\n").getBytes();
                        // 文件末尾
                        long pos = accessFile.length();
                        // The file is grown first and then seeked to the old end, so the record is
                        // appended after existing ones wherever the scan left the pointer.
                        accessFile.setLength(pos + labelData.length + lengData.length + topData.length + crashData.length );// 调整文件大小
                        accessFile.seek(pos);// 跳转至文件尾
                        accessFile.write(labelData);
                        accessFile.write(lengData);
                        accessFile.write(topData);
                        accessFile.write(crashData);
                    }
                } catch (Exception e) {
                    Logger.error(e);
                } finally {
                    // Runs whether or not the write succeeded, so the process ends only after the
                    // logging attempt.
                    Process.killProcess(Process.myPid());// 杀掉app进程
                }
            }
        });
    }

    /**
     * 检查是否已经记录过这个异常
     *
     * @param ex
     * @param accessFile
     * @return
     */
    private boolean isAlreadyLogged(Throwable ex, RandomAccessFile accessFile) {
        try {
            Writer write = new StringWriter();
            PrintWriter printWriter = new PrintWriter(write);
            ex.printStackTrace(printWriter);
            int label = write.toString().hashCode();
            // A "*" line makes readLine skip the body by its byte count, so trace lines are never
            // parsed as labels. Every other line is parsed as a label; a parse failure ends in the
            // catch and returns false, so the record gets written.
            for (String line; (line = accessFile.readLine()) != null; ) {
                if(line.startsWith("*")){
                    accessFile.skipBytes(Integer.parseInt(line.replace("*","")));
                }else if (Integer.parseInt(line.replace("#","")) == label ) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    /**
     * 当前时间
     *
     * @return
     */
    private String currentTimeString() {
        return DateUtil.formatNow("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 读取日志记录内容
     *
     * @return
     */
    public static String readLogs(Context ctx) {
        // Returns null only for a null context; otherwise the result may be an empty string.
        if (ctx == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        String filePath = StorageDirs.getLogDirectory() + "log.txt";
        String filesDir = StorageDirs.getFilesDirectory(ctx);
        String filesPath = null;
        if(filesDir != null){
            filesPath = filesDir + "log.txt";
        }

        HashSet<String> uploadLogHashSet = new HashSet<>();
        // The first file is read only when the sdcard is available. Its label lines are collected
        // and its length lines dropped, while all body lines are kept.
        if(StorageDirs.isSdcardAvailable()){
            File logFile = new File(filePath);
            if (logFile.exists()) {
                RandomAccessFile accessFile = null;
                try {
                    accessFile = new RandomAccessFile(logFile, "r");
                    for (String line; (line = accessFile.readLine()) != null; ) {
                        if(line.startsWith("#") || line.startsWith("*")){
                            if(line.startsWith("#")){
                                uploadLogHashSet.add(line.replace("#",""));
                            }
                            continue;
                        }
                        builder.append(line);
                        builder.append("\n");
                    }
                    accessFile.close();
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }
        if (filesPath != null) {
            File logFile = new File(filesPath);
            if (logFile.exists()) {
                RandomAccessFile accessFile = null;
                try {
                    accessFile = new RandomAccessFile(logFile, "r");
                    // Set when a label matches one from the first file; the following "*" line
                    // then skips that whole body and clears the flag. Unmatched records lose their
                    // "#" and "*" lines and keep their body lines.
                    boolean isRepeted = false;
                    for (String line; (line = accessFile.readLine()) != null; ) {
                        if(line.startsWith("*") && isRepeted){
                            accessFile.skipBytes(Integer.parseInt(line.replace("*","")));
                            isRepeted = false;
                        } else if (uploadLogHashSet.contains(line.replace("#",""))){
                            isRepeted = true;
                        }else{
                            if(line.startsWith("#") || line.startsWith("*")){
                                continue;
                            }
                            builder.append(line);
                            builder.append("\n");
                        }
                    }
                    accessFile.close();
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }

        return builder.toString();
    }

    /**
     * 清除日志文件
     */
    public static void clearLogs(Context ctx) {
        String filePath = StorageDirs.getLogDirectory() + "log.txt";
        String filesPath = null;
        // When the files directory is unknown, filesPath stays null and is passed to deleteFile as
        // is.
        if(StorageDirs.getFilesDirectory(ctx) != null){
            filesPath = StorageDirs.getFilesDirectory(ctx) + "log.txt";
        }
        FileUtil.deleteFile(filePath);
        FileUtil.deleteFile(filesPath);
    }
}
