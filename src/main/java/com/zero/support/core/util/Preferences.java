package com.zero.support.core.util;

import java.io.File;

/**
 * Named preferences kept in one file (see AppGlobal.preferences).
 */
public class Preferences {
    private final File file;

    public Preferences(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
