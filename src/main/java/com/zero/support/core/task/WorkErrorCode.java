/*
 * Integer error codes for work failures. Cancellation is 1, and disk IO, storage space,
 * verification, missing files, network and blocked cellular data use 10001 to 10006.
 */
package com.zero.support.core.task;

public interface WorkErrorCode {
    /**
     * 任务取消
     */
    int CANCELED = 1;
    /**
     * 磁盘IO操作失败
     */
    int IO_EXCEPTION = 10001;
    /**
     * 手机流量被禁止下载
     */
    int DISABLE_CELL_DATA = 10002;
    /**
     * 剩余空间不足
     */
    int STORAGE_OVER_FLOW = 10003;
    /**
     * 文件校验失败
     */
    int FILE_VERIFY_ERROR = 10004;
    /**
     * 文件未找到
     */
    int FILE_NOT_FOUND = 10005;
    /**
     * 网络连接断开
     */
    int NETWORK_CONNECT_ERROR = 10006;

}
