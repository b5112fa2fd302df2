/*
 * Packs files and directory trees into one zip archive. zipFiles opens the archive at the given
 * path, checks that each listed path exists, and passes it to addFileToZip. addFileToZip walks
 * directories recursively and writes each regular file as an entry named by its path below the
 * listed item's parent. Failures come out as RuntimeException once the streams are closed.
 */
package app.zip;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

  /**
   * Directories get no entry of their own, so an empty directory leaves no trace; a file x.txt
   * inside the listed directory logs is stored as "logs" + File.separator + "x.txt".
   */
  public static void addFileToZip(File srcFile, ZipOutputStream zipFile, String prefix) {
    if (srcFile.isDirectory()) {
      String prefixName = prefix + srcFile.getName() + File.separator;
      if (srcFile.exists()) {
        File[] files = srcFile.listFiles();
        // listFiles returns null when the directory can't be read, and that case counts as empty.
        int len = files == null ? 0 : files.length;
        for (int i = 0; i < len; i++) {
          addFileToZip(files[i], zipFile, prefixName);
        }
      }
    } else {
      if (LogUtils.debug) {
        LogUtils.log("ApmInsight", "压缩：" + prefix + srcFile.getName());
      }
      if (srcFile.exists()) {
        FileInputStream in = null;
        BufferedInputStream bis = null;

        ZipEntry zipEntry = null;
        try {
          in = new FileInputStream(srcFile);
          bis = new BufferedInputStream(in);


          zipEntry = new ZipEntry(prefix + srcFile.getName());

          // The entry is not closed here; the next putNextEntry or the archive's close ends it.
          zipFile.putNextEntry(zipEntry);
          int len;
          byte[] buf = new byte[8192];
          while ((len = bis.read(buf, 0, 8192)) != -1) {
            zipFile.write(buf, 0, len);
          }
        } catch (Exception e) {
          throw new RuntimeException(e);
        } finally {
          closeQuietly(bis);
          closeQuietly(in);
        }
      }
    }
  }

  public static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (Throwable ignore) {

      }
    }
  }

  public static void zipFiles(String zipPath, String... files) {
    File destZipFile = new File(zipPath);
    CheckedOutputStream checkedOutputStream = null;
    FileOutputStream out = null;
    ZipOutputStream zipFile = null;
    try {
      out = new FileOutputStream(destZipFile);

      checkedOutputStream = new CheckedOutputStream(out, new CRC32());

      zipFile = new ZipOutputStream(checkedOutputStream);
      int length = files.length;
      for (int i = 0; i < length; i++) {
        String file = files[i];
        File fileItem = new File(file);
        if (!fileItem.exists()) {
          throw new RuntimeException(file + "不存在！");
        }
        addFileToZip(fileItem, zipFile, "");
      }
    } catch (Exception e) {

      throw new RuntimeException(e);
    } finally {
      // The ZipOutputStream is closed first so it can write the end of the archive through the
      // streams it wraps, before those streams are closed.
      closeQuietly(zipFile);
      closeQuietly(checkedOutputStream);
      closeQuietly(out);
    }
  }
}
