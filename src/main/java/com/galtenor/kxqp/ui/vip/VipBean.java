package com.galtenor.kxqp.ui.vip;

/**
 * One VIP plan row. All price and period fields are display strings that VipItemAdapter shows as
 * they are.
 */
public class VipBean {
    public boolean isMostFavorable;//是否是最惠所在的分栏
    public String title;//如季度会员
    public String original_price;//原价
    public String price;//单价
    public String date;//几天
}
