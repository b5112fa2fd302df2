/*
 * Plain holder of request fields: api name, several ids, package and version values, and device
 * details such as brand, model, OS release, ABI and hardware identifiers.
 */
package com.galtenor.kxqp.ui.data.model;

public class RequestData {
    public String api;
    public String uqid;
    public String abtest; //abtest字段
    public String cqid;
    public String subchid;
    public String uid;
    public String pkg;
    public String mainver;
    public String compver;
    public String vc;
    public String vn;
    public String brand;
    public String model; //机器型号
    public String release; //系统版本号
    public String abi;
    public String manufacturer; //硬件制造商
    public String product;
    public String imsi;
    public String imei;
    public String chid;
    public String packageName;
    public String aid;
}
