/*
 * Consumes the command files kept in the apminsight/crashCommand folder under the app's files
 * directory, the same folder name CrashCommandWriter writes "0_<millis>" files into. Each file
 * name is split on underscores, and a file of type "0" has its name parts passed to
 * executeCommand. Every file is then deleted, whatever its type.
 */
package app.crash;

import com.apm.insight.b_2;
import com.apm.insight.g_2;

import java.io.File;

public class CrashCommandProcessor {
    public static void processCommands() {
        File crashDir = new File(g_2.E().getFilesDir(), "apminsight/crashCommand");
        // With no folder, nothing was ever written, so the method returns before listing.
        if (!crashDir.exists()) {
            return;
        }
        
        File[] commandFiles = crashDir.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read.
        if (commandFiles == null) {
            return;
        }
        
        // Command files are named "<type>_<timestamp>"; each one is consumed once
        for (File commandFile : commandFiles) {
            try {
                // A name like "0_12345" splits into ["0", "12345"], so parts[0] is "0". A name
                // with no underscore gives a one-element array holding the whole name.
                String[] parts = commandFile.getName().split("_");
                String commandType = parts[0];
                
                if (commandType.equals(String.valueOf(0))) {
                    executeCommand(parts);
                }
                
                // Deletion does not depend on the type, so files of other types are also
                // discarded.
                commandFile.delete();
            } catch (Throwable t) {
                // A failure is logged under the NPTH_CATCH tag, and the file is still deleted so
                // it is not picked up again on the next call.
                b_2.a().c("NPTH_CATCH", t);
                try {
                    commandFile.delete();
                } catch (Throwable t2) {
                }
            }
        }
    }

    public static void executeCommand(String... parts) {
    }
}
