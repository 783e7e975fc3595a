/*
 * Runs a package-manager install of one APK through the shell and records whether the output
 * reported success. getCommand builds the command text, with the mode chosen by setInstallMode.
 * onOutput reads the result, which isSucceeded and getErrorMessage then report.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class AutoInstallCommand extends ShellCommand {
    
    private String apkPath;
    private boolean succeeded = false;
    private String errorMessage = "";
    private int installMode = 0;
    
    public AutoInstallCommand(String apkPath) {
        this.apkPath = apkPath;
    }
    
    public String getErrorMessage() {
        return this.errorMessage;
    }
    
    public void setInstallMode(int mode) {
        this.installMode = mode;
    }

    @Override
    public String getCommand() {
        // Mode 1 adds -s, mode 2 adds -f, and other modes add nothing. For example, mode 1 with
        // path a'b.apk gives pm install -r -s 'a'\''b.apk'.
        String prefix = "pm install -r ";
        // Single-quote the path so the shell passes it as one literal argument
        String suffix = "'" + apkPath.replace("'", "'\\''") + "'";
        switch (installMode) {
            case 0:
                break;
            case 1:
                prefix = prefix+ "-s ";
                break;
            case 2:
                prefix = prefix + "-f ";
                break;
            default:
                break;
        }
        return prefix + suffix;
    }

    @Override
    public void onOutput(DataInputStream dataInputStream) {
        try {
            // Only the first line available is checked before returning. If nothing is available,
            // or an IOException occurs, succeeded stays false. A null line at end of stream also
            // counts as a failure and stores null as the message.
            while (dataInputStream.available() > 0) {
                String result = dataInputStream.readLine();
                if ("Success".equals(result)) {
                    succeeded = true;
                    Logger.info("AutoInstall succeeded!");
                } else {
                    Logger.error("AutoInstall failed: "+ result);
                    errorMessage = result;
                }
                return;
            }
            Logger.error("AutoInstall failed, dis length is 0");
        } catch (IOException ioException) {
            
        }
    }
    
    public boolean isSucceeded() {
        return succeeded;
    }
}
