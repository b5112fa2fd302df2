/*
 * Extracts every entry of a zip archive into a destination folder using Apache Commons Compress.
 * Each target path goes through resolveEntry, which compares canonical paths and throws
 * IOException for an entry that would land outside the destination. That throw stops extraction
 * and leaves earlier files in place. File data is copied through channels in chunks of at most 30
 * MiB, and missing parent folders are created first.
 */
package app.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.Enumeration;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

public class ZipUtil {

    /**
     * 解压缩文件到指定文件夹
     *
     * @param zipFilePath 压缩文件名称
     * @param dstPath     释放位置
     * @throws IOException 读取文件失败
     */
    public static void unzip(String zipFilePath, String dstPath) throws IOException {
        try (ZipFile zipFile = new ZipFile(zipFilePath)) {
        Enumeration<ZipArchiveEntry> zipEntryEnumeration = zipFile.getEntries();

        File dstFile = new File(dstPath);
        dstFile.mkdirs(); // 创建目录

        while (zipEntryEnumeration.hasMoreElements()) {
            ZipArchiveEntry zipEntry = zipEntryEnumeration.nextElement();
            String name = zipEntry.getName();
            // 是目录的话在目标路径下建立新目录
            if (zipEntry.isDirectory()) {
                String newDir = zipEntry.getName();
                // Directory entry names end in a separator, which is cut off: "a/b/" becomes
                // "a/b".
                newDir = newDir.substring(0, newDir.length() - 1);
                dstFile = resolveEntry(dstPath, newDir);
                dstFile.mkdirs();
            } else {
                // 依次检查是否有上级目录,有的话就创建
                int index = name.lastIndexOf("\\");
                // Both backslash and slash separators are checked, so parent folders are created
                // whichever style the archive uses.
                if (index != -1) {
                    String newDir = name.substring(0, index);
                    dstFile = resolveEntry(dstPath, newDir);
                    dstFile.mkdirs();
                }
                index = name.lastIndexOf("/");
                if (index != -1) {
                    String newDir = name.substring(0, index);
                    dstFile = resolveEntry(dstPath, newDir);
                    dstFile.mkdirs();
                }
                // 不是目录的话,建立文件,并读入文件,写到新建的文件中
                dstFile = resolveEntry(dstPath, zipEntry.getName());
                // try-with-resources closes both channels even when a copy step throws.
                try (ReadableByteChannel src = Channels.newChannel(zipFile.getInputStream(zipEntry));
                     FileChannel dst = new FileOutputStream(dstFile).getChannel()) {

                //transferFrom()在大文件的时候，transferFrom并不能一次完全把文件复制完，所以要循环去读
                long size = zipEntry.getSize();
                // When getSize is zero or negative the loop body never runs and the file is left
                // empty.
                long position = 0;
                while (position < size) {
                    //缓冲区大小设置为30M
                    long count = size - position > 30 * 1024 * 1024 ? 30 * 1024 * 1024 : size - position;
                    long temp = dst.transferFrom(src, position, count);
                    // A transfer of zero bytes ends the loop, so a source that runs short cannot
                    // spin forever.
                    if (temp == 0) {
                        break;
                    }
                    position += temp;
                }
                }
            }
        }
        }
    }

    private static File resolveEntry(String dstPath, String entryName) throws IOException {
        // Canonical paths resolve ".." and symbolic links, so "../x" is compared by where it
        // really points.
        String basePath = new File(dstPath + File.separator).getCanonicalPath();
        File target = new File(dstPath + File.separator + entryName);
        String targetPath = target.getCanonicalPath();
        // The trailing separator keeps a sibling such as "/data/outside" from passing as a child
        // of "/data/out".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // The destination itself is allowed, as when an entry resolves to the base folder.
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target dir: " + entryName);
        }
        return target;
    }
}
