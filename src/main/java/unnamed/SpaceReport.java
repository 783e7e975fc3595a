/*
 * Measures storage use under the app's data directory and sends it as one space-collect event.
 * report hands the work to a thread pool task scheduled with a delay argument of 8000. The task
 * measures sizes, counts directories under the first folder, then builds the event through the
 * private chained setters and sends it.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.List;

public class SpaceReport extends EventStat {

    /**
     * Private, so events are created only inside report.
     */
    private SpaceReport() {
        super("gamemoneysdk_space_collect");
    }

    private SpaceReport setDataDirUsed(long dataDirUsed) {
        putLong("data_dir_used", dataDirUsed);
        return this;
    }

    private SpaceReport setFirstDirUsed(long firstDirUsed) {
        putLong("first_dir_used",firstDirUsed);
        return this;
    }

    private SpaceReport setFirstDirNum(long num) {
        putLong("first_dir_num",num);
        return this;
    }

    private SpaceReport setLeftSpaceSize(long size) {
        putLong("left_space_size",size);
        return this;
    }


    private void reportAll(long dataDirUsed, long firstDirUsed, long firstDirNum, long leftSpaceSize) {
        setDataDirUsed(dataDirUsed)
                .setFirstDirUsed(firstDirUsed)
                .setFirstDirNum(firstDirNum)
                .setLeftSpaceSize(leftSpaceSize)
                .send();
    }


    public static void report(final Context context){
        ThreadPoolManager.schedule2(new ThreadPoolManager.NamedRunnable() {
            @Override
            public void run() {
                String assetsDir = context.getApplicationInfo().dataDir + "/first";
                // sizes in MB
                long firstSize = FileUtil3.getDirSize(assetsDir)/1024/1024;
                // Integer division truncates, so 3,000,000 bytes gives 2 MB.
                long dataSize = FileUtil3.getDirSize(context.getApplicationInfo().dataDir)/1024/1024;
                long leftSize = DeviceIdProvider.getFreeSpace();
                int firstNum = 0;
                List<File> fileList = FileUtil3.listFiles(assetsDir);
                // A null listing leaves the directory count at 0.
                if(fileList != null){
                    for(File fC:fileList){
                        if(fC.isDirectory()){
                            firstNum++;
                        }
                    }
                }
                // The arguments follow reportAll's order, with data size first, not the order the
                // values were computed in.
                new SpaceReport().reportAll(dataSize,firstSize,firstNum,leftSize);

            }

            @Override
            public String getName() {
                return "reportSpaceInfo";
            }
        },8000);
    }
}
