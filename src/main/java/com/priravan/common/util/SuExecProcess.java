package com.priravan.common.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Runs one command in a root shell ("su"): {@link #onCommand()} gives the command, and the
 * shell's output goes to {@link #onResult(DataInputStream)} once it has ended or the time is up.
 */
public abstract class SuExecProcess {

    public abstract String onCommand();

    public abstract void onResult(DataInputStream result);

    /**
     * @param timeout the longest wait for the shell, in milliseconds
     * @return whether the shell ended in time with exit code 0
     */
    public boolean exec(long timeout) {
        Process process = null;
        DataOutputStream os = null;
        DataInputStream is = null;
        try {
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            is = new DataInputStream(process.getInputStream());
            os.write((onCommand() + "\n").getBytes("UTF-8"));
            os.writeBytes("exit\n");
            os.flush();
            boolean ended = waitFor(process, timeout);
            onResult(is);
            return ended && process.exitValue() == 0;
        } catch (Exception e) {
            LogUtils.e(e);
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                // nothing more to do
            }
            if (process != null) {
                process.destroy();
            }
        }
    }

    private static boolean waitFor(Process process, long timeout) throws InterruptedException {
        long end = System.currentTimeMillis() + timeout;
        while (true) {
            try {
                process.exitValue();
                return true;
            } catch (IllegalThreadStateException e) {
                if (System.currentTimeMillis() >= end) {
                    return false;
                }
                Thread.sleep(100);
            }
        }
    }
}
