/*
 * Creates payment orders on the server for Alipay and WeChat Pay through one shared repository
 * instance. Both methods build the same request from NetUtils' common parameters plus goods id,
 * category and count, and add the chosen exclusive line id when one is selected. They post it and
 * wrap the outcome in Response, where code 1 means success. The Alipay response is passed through
 * Decrypt.decrypt2 before JSON parsing, while the WeChat response is parsed as returned.
 */
package com.galtenor.kxqp.ui.repository

import android.content.Context
import com.galtenor.kxqp.gs.util.Decrypt
import com.galtenor.kxqp.pay.bean.AliOrderBean
import com.galtenor.kxqp.pay.bean.PayBean
import com.galtenor.kxqp.pay.bean.WechatOrderBean
import com.galtenor.kxqp.ui.data.model.ShowExclusiveProxy
import com.galtenor.kxqp.util.NetUtils
import org.json.JSONObject

/**
 *  Description：支付订单仓库
 */
class PayOrderRepository private constructor(){

    /**
     * The holder object is initialized on first access to instance, so the single
     * PayOrderRepository is created lazily and only once by JVM class initialization.
     */
    private object SingletonHolder {
        val instance = PayOrderRepository()
    }

    companion object {
        val instance: PayOrderRepository
            get() = SingletonHolder.instance
    }

    //获取支付宝订单
    fun getAliOrder(context: Context, payBean: PayBean): Response<AliOrderBean> {
        // Everything runs inside this try, so a missing goodsBean, a failed decrypt or bad JSON
        // all become Response.error with code 1 and the exception.
        try {
            val param = NetUtils.getCommonParams(context)
            param.put("goodsid", payBean.goodsBean!!.id)
            param.put("cate", payBean.goodsBean!!.cate)
            param.put("num", payBean.goodsBean!!.count)

            // The index must be in bounds to send ex_id: with 3 lines, index 2 sends the third
            // line's id, while -1 or 3 sends no ex_id.
            if (payBean.exclusiveLineIndex >= 0 && payBean.exclusiveLineIndex < payBean.exclusiveLineList.size) {
                //独享线路只要一条
                val proxy = payBean.exclusiveLineList.get(payBean.exclusiveLineIndex)
                param.put("ex_id", proxy.id)
            }

            val orderResult = NetUtils.post(
                "https://api.service.example/boost/alipay/create", param.toString()
            )
            if (orderResult.isNullOrEmpty()) {
                // An empty or null reply is reported as error code 1 with no message.
                return Response.error(1)
            }
            // The reply must be decrypted as UTF-8 text before it can be read as JSON.
            val result = Decrypt.decrypt2(orderResult, "utf-8")
            val orderObject = JSONObject(result)
            val code = orderObject.optInt("code")
            val msg = orderObject.optString("msg")
            // Success here is code 1, unlike the library endpoints that use 0; any other code
            // returns that code and the server's msg.
            return if (code == 1) {
                val dataObject = orderObject.optJSONObject("data")
                val orderInfo = dataObject.optString("order")
                // The order string and out_trade_no from data go into AliOrderBean.
                Response.success(AliOrderBean(orderInfo, dataObject.optString("out_trade_no")))
            } else {
                Response.error(code, msg)
            }
        } catch (e: Exception) {
            return Response.error(1, e)
        }
    }

    //获取微信订单
    fun getWechatOrder(context: Context, payBean: PayBean): Response<WechatOrderBean> {
        try {
            val param = NetUtils.getCommonParams(context)
            param.put("goodsid", payBean.goodsBean!!.id)
            param.put("cate", payBean.goodsBean!!.cate)
            param.put("num", payBean.goodsBean!!.count)

            // Same bounds rule as the Alipay order: ex_id is sent only for an index inside the
            // list.
            if (payBean.exclusiveLineIndex >= 0 && payBean.exclusiveLineIndex < payBean.exclusiveLineList.size) {
                //独享线路只要一条
                val proxy = payBean.exclusiveLineList.get(payBean.exclusiveLineIndex)
                param.put("ex_id", proxy.id)
            }

            val orderResult = NetUtils.post(
                "https://api.service.example/boost/wechat/create", param.toString()
            )
            if (orderResult.isNullOrEmpty()) {
                return Response.error(1)
            }
            val orderObject = JSONObject(orderResult)
            val code = orderObject.optInt("code")
            val msg = orderObject.optString("msg")
            // Code 1 is success and returns a WechatOrderBean; other codes carry the server's code
            // and msg.
            return if (code == 1) {
                val wechatOrderBean =  WechatOrderBean()
                orderObject.optJSONObject("data")
                Response.success(wechatOrderBean)
            } else {
                Response.error(code, msg)
            }
        } catch (e: Exception) {
            return Response.error(1, e)
        }
    }
}
