/*
 * Creates a marker file named "0_" plus the current millisecond time in apminsight/crashCommand
 * under the app's files directory, but only once RateLimitConfig allows it. The "0" prefix is the
 * type CrashCommandProcessor acts on.
 */
package app.crash;

import com.apm.insight.g_2;
import config.RateLimitConfig;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class CrashCommandWriter {
    /**
     * Set by the first tryCreateCommandFile call and never cleared in this class, so every later
     * call returns false.
     */
    public static AtomicBoolean written = new AtomicBoolean(false);
    
    public static boolean tryCreateCommandFile() {
        // The check and the set happen under one lock, so only one thread gets past. The flag is
        // set before the rate check, so a denied or failed first attempt is not retried.
        synchronized (written) {
            if (written.get()) {
                return false;
            }
            written.set(true);
        }
        
        return createCommandFile();
    }

    public static boolean createCommandFile() {
        boolean allowed = RateLimitConfig.isAllowed();
        
        if (!allowed) {
            return false;
        }
        
        try {
            File baseDir = new File(g_2.G().getFilesDir(), "apminsight/crashCommand");
            // The result of mkdirs is not checked. If the folder is still missing, createNewFile
            // throws IOException, which the catch turns into false.
            baseDir.mkdirs();
            
            String fileName = "0_" + System.currentTimeMillis();
            File commandFile = new File(baseDir, fileName);
            commandFile.createNewFile();
            
            // Returns true even when the file already existed, because the boolean result of
            // createNewFile is ignored.
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
