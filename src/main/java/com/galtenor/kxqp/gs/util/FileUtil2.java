/*
 * Static file and storage helpers. One copies an input stream into a file and reports success as a
 * boolean. Two measure the free bytes on the data and external storage partitions through StatFs.
 * One reads a text file into a list of lines. The methods share no state and can be called in any
 * order.
 */
package com.galtenor.kxqp.gs.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtil2 {

    /**
     * Copies inStr into filePath + fileName in 4 KB chunks. The two parts are joined with no
     * separator, so filePath must already end with one. Both streams are closed here, so the
     * caller hands over inStr. Returns true only when the copy and flush succeed and closing
     * raises no IOException; an earlier IOException leaves false.
     */
    public static boolean writeStreamToFile(InputStream inStr, String filePath, String fileName){
        boolean ret = false;
        OutputStream outStr = null;
        File file = new File(filePath + fileName);

        try {
            byte[] buffer = new byte[4096];
            outStr = new FileOutputStream(file);
            int hasRead;
            long count = 0;
            while ((hasRead = inStr.read(buffer)) != -1) {
                outStr.write(buffer, 0, hasRead);
                count += hasRead;
            }
            new StringBuilder().append("file size: ").append(count);

            outStr.flush();
            ret = true;
        }catch (IOException e){

        }finally {
            try {
                if (inStr != null) {
                    inStr.close();
                }
                if (outStr != null) {
                    outStr.close();
                }
            }catch (IOException e){
                ret = false;
            }
        }

        return ret;
    }

    /**
     * 获取整个data分区可用空间大小
     *
     * @return 返回大小,单位为byte
     */
    public static long getDataAvailableSpace() {
        File dataFile = Environment.getDataDirectory();
        StatFs statFs = new StatFs(dataFile.getPath());
        // Free space is free blocks times block size; for example, 1000 blocks of 4096 bytes give
        // 4,096,000 bytes.
        return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
    }

    /**
     * 获取sdcard分区可用空间大小
     *
     * @return 返回大小,单位为byte
     */
    public static long getSdCardAvailableSpace() {
        // Stays 0 when StatFs or the external directory lookup throws, so a result of 0 can mean
        // either no space or a failure.
        long ret = 0;
        try {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            ret = statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
        }catch (Exception e){
            e.printStackTrace();
        }
        new StringBuilder().append("getSDCardAvailableSpace: ret = ").append(ret);
        return ret;

    }

    /**
     * Resolves the file from strFilePath as parent and the second argument as child, decodes it as
     * UTF-8, and returns one entry per line without terminators. A missing file gives an empty
     * list, and a read error keeps the lines read so far.
     */
    public static List<String> readLines(String strFilePath, String encode){
        List<String> list = new ArrayList<>();
        File file = new File(strFilePath, encode);
        if (!file.exists()) {
            return list;
        }

        InputStream is = null;
        try {
            is = new FileInputStream(file);
            InputStreamReader isReader = new InputStreamReader(is, "UTF-8");
            BufferedReader readBf = new BufferedReader(isReader);
            String newLine = null;
            while (true) {
                newLine = readBf.readLine();
                if (newLine == null) {
                    break;
                }
                list.add(newLine);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return list;
    }
}
