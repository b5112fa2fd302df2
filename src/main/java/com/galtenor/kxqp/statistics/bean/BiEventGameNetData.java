/*
 * A flat bean of network quality metrics for one game session: line and download node ids, delay,
 * download speed and TTL averages and maxima, loss and above-100ms rates, reference-site figures,
 * detection results and deviation rates. It extends BiBaseBean and adds no methods. The public
 * snake_case field names serve as keys wherever it is serialized by field name.
 */
package com.galtenor.kxqp.statistics.bean;

import java.util.HashSet;
import java.util.Set;

/**
 * Rates and detection results are Strings, while delays, speeds and TTLs are ints and variances
 * and deviation rates are floats; unset numbers stay 0 and unset strings null.
 */
public class BiEventGameNetData extends BiBaseBean {
    /**
     * 线路ID
     */
    public String node_ID;
    /**
     * 平均延迟
     */
    public int ave_delay;
    /**
     * 平均下载速度
     */
    public int ave_download;
    /**
     * 平均ttl
     */
    public int ave_ttl;
    /**
     * 最大延迟
     */
    public int max_delay;
    /**
     * 最大下载速度
     */
    public int max_download;
    /**
     * 最大ttl
     */
    public int max_ttl;
    /**
     * 延迟浮动
     */
    public float variance_delay;
    /**
     * 游戏节点优先级
     */
    public String game_node_priority;
    /**
     * 丢包率
     */
    public String packet_loss_rate;
    /**
     * 百度平均延迟
     */
    public int baidu_ave_delay;
    /**
     * 百度最大延迟
     */
    public int baidu_max_delay;
    /**
     * 百度丢包率
     */
    public String baidu_packet_loss_rate;
    /**
     * 百度延迟浮动
     */
    public float baidu_variance_delay;
    /**
     * 百度检测结果
     */
    public String bg_detection_result;
    /**
     * sslocal死亡次数
     */
    public int sslocal_die_num;
    /**
     * 错误码
     */
    public Set<String> socket_err_code2 = new HashSet<>();
    /*下载节点ID*/
    public String download_node_ID;
    /**
     * 平均速度
     */
    public int download_ave_download;
    /**
     * 最大速度
     */
    public int download_max_download;
    /**
     * 高于100ms比例
     */
    public String above_100ms_rate;
    /**
     * 百度高于100ms比例
     */
    public String baidu_above_100ms_rate;
    /**
     * vpn检测结果
     */
    public String vpn_detection_result;
    /**
     * 国内节点数据包延迟偏差率
     */
    public float err_domestic_node_delay;
    /**
     * 国内节点数据包丢包率偏差率
     */
    public float err_domestic_node_loss_rate;
    /**
     * 网站数据包延迟偏差率
     */
    public float err_baidu_delay;
    /**
     * 网站数据包丢包率偏差率
     */
    public float err_baidu_loss_rate;
}
