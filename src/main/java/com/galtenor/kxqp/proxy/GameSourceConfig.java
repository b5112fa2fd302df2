/*
 * Writes and locates per-game proxy rule files with the ".acl" suffix in the directory that
 * PathUtil.getDataPkgAclPath gives. The file name comes from the package name and a VIP flag, so
 * each package has separate normal and VIP files, plus one shared file when no package is given.
 * refreshList deletes the current file and, if any list has entries, writes a new one with a
 * "[proxy_all]" header and optional "[bypass_list]", "[dl_list]" and "[si_list]" sections.
 * getGameSourceConfigFilePath reports the path only while the file exists. getListFromJSONArray
 * turns a JSON array into the kind of string list refreshList takes. A single instance is created
 * by a static holder.
 */
package com.galtenor.kxqp.proxy;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.util.PathUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 游戏源配置
 */
public class GameSourceConfig {
    private static String TAG = "GameSourceConfig";
    public static final String SOURCE_CONFIG_FILE_NAME_SUFFIX = ".acl";
    public static final String GAME_SOURCE_CONFIG_FILE_NAME_PREFIX = "dl_";
    public static final String VIP_GAME_SOURCE_CONFIG_FILE_NAME_PREFIX = "dl_vip_";
    public static final String GAME_SOURCE_CONFIG_FILE_NAME = "dl"
            + SOURCE_CONFIG_FILE_NAME_SUFFIX;

    /**
     * Private, so the only instance is the one the holder creates.
     */
    private GameSourceConfig() {
    }

    /**
     * The holder's static initializer runs when get() first touches InstanceHolder, so the
     * instance is built on first use, and JVM class initialization builds it only once.
     */
    public static GameSourceConfig get() {
        return GameSourceConfig.InstanceHolder.instance;
    }

    /**
     * 获取游戏源配置文件名称
     *
     * @param pkg          游戏包名
     * @param isAccelerate 是否VIP专享加速
     * @return 没有游戏包名就返回固定的，否则返回包含游戏包名的文件名
     */
    private String getGameSourceConfigFileName(String pkg, boolean isAccelerate) {
        // Example: pkg "a.b" gives "dl_vip_a.b.acl" when isAccelerate is true and "dl_a.b.acl"
        // when it is false. A null or empty pkg gives "dl.acl" whatever the flag is.
        if (TextUtils.isEmpty(pkg)) {
            return GAME_SOURCE_CONFIG_FILE_NAME;
        } else {
            return isAccelerate ? VIP_GAME_SOURCE_CONFIG_FILE_NAME_PREFIX + pkg + SOURCE_CONFIG_FILE_NAME_SUFFIX :
                    GAME_SOURCE_CONFIG_FILE_NAME_PREFIX + pkg + SOURCE_CONFIG_FILE_NAME_SUFFIX;
        }
    }

    @SuppressWarnings(value = {"all"})
    public String getGameSourceConfigFilePath(Context context, String pkg, boolean isAccelerate) {
        File file = new File(PathUtil.getDataPkgAclPath(context), getGameSourceConfigFileName(pkg, isAccelerate));
        // Returns an empty string rather than null when the file is missing, so callers should
        // test with isEmpty.
        return file.exists() ? file.getAbsolutePath() : "";
    }

    /**
     * Synchronized, so two refreshes on this instance can't interleave their delete and write
     * steps. All three lists must be non-null, because isEmpty and size are called on them.
     */
    public synchronized void refreshList(List<String> bypassList, List<String> dlList,
                                         List<String> siList, Context context, String pkg, boolean isAccelerate) {
        try {
            File oldConfigFile = new File(PathUtil.getDataPkgAclPath(context),
                    getGameSourceConfigFileName(pkg, isAccelerate));
            // Deleting first means that when all three lists are empty, no file is left behind and
            // getGameSourceConfigFilePath returns "".
            if (oldConfigFile.exists()) {
                oldConfigFile.delete();
            }

            if (!bypassList.isEmpty() || !dlList.isEmpty() || !siList.isEmpty()) {
                if (!oldConfigFile.getParentFile().exists()) {
                    oldConfigFile.getParentFile().mkdirs();
                }

                if (!oldConfigFile.exists()) {
                    oldConfigFile.createNewFile();
                }

                // Text is written as UTF-8 whatever the platform default is.
                OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(oldConfigFile),
                        "UTF-8");
                BufferedWriter bufferedWriter = new BufferedWriter(osw);
                // The finally block closes the writer even if a write throws, and the IOException
                // then reaches the outer catch.
                try {
                bufferedWriter.write("[proxy_all]");
                bufferedWriter.newLine();
                int size = 0;
                int i;
                // Each section starts with a newline. Example: bypass ["a","b"], dl empty and si
                // ["c"] give the lines "[proxy_all]", "", "[bypass_list]", "a", "b", "[si_list]",
                // "c". Only the first section follows a blank line, and the file ends without a
                // trailing newline.
                if (bypassList.size() > 0) {
                    bufferedWriter.newLine();
                    bufferedWriter.write("[bypass_list]");
                    size = bypassList.size();
                    bufferedWriter.newLine();

                    for (i = 0; i < size; ++i) {
                        bufferedWriter.write(bypassList.get(i));
                        // The last entry gets no newline; the next section's leading newLine ends
                        // that line instead.
                        if (i != size - 1) {
                            bufferedWriter.newLine();
                        }
                    }
                }

                if (dlList.size() > 0) {
                    bufferedWriter.newLine();
                    bufferedWriter.write("[dl_list]");
                    size = dlList.size();
                    bufferedWriter.newLine();

                    for (i = 0; i < size; ++i) {
                        bufferedWriter.write(dlList.get(i));
                        if (i != size - 1) {
                            bufferedWriter.newLine();
                        }
                    }
                }

                if (siList.size() > 0) {
                    bufferedWriter.newLine();
                    bufferedWriter.write("[si_list]");
                    size = siList.size();
                    bufferedWriter.newLine();

                    for (i = 0; i < size; ++i) {
                        bufferedWriter.write(siList.get(i));
                        if (i != size - 1) {
                            bufferedWriter.newLine();
                        }
                    }
                }

                } finally {
                    bufferedWriter.close();
                }
            }
        } catch (IOException e) {
            // The failure is only printed. The caller gets no signal, and the file may be missing
            // or partly written.
            e.printStackTrace();
        }

    }


    /**
     * A null array gives an empty list. Entries that optString turns into an empty string are
     * dropped, and non-string values become their string form. Example: ["a","",3] gives
     * ["a","3"].
     */
    public List<String> getListFromJSONArray(JSONArray jsonArray) {
        List<String> list = new ArrayList<String>();
        if (jsonArray != null) {
            int length = jsonArray.length();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    String optString = jsonArray.optString(i);
                    if (!TextUtils.isEmpty(optString)) {
                        list.add(optString);
                    }
                }
            }
        }
        return list;
    }

    static class InstanceHolder {
        private static GameSourceConfig instance;

        static {
            instance = new GameSourceConfig();
        }
    }
}
