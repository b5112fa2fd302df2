package download;

import app.download3.DownBean;

/**
 * 文件校验
 */
public interface TaskChecker {
    /**
     * 判断数据是否准确
     *
     * @param bean     {@link DownBean} 下载对象
     * @param filePath 文件完整路径
     * @return true correct, false incorrect
     */
    boolean check(DownBean bean, String filePath);
}
