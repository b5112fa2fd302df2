/*
 * Declares the main app service's Retrofit endpoints. Api builds it against
 * ApiConfig.API_BASE_DOMAIN and runs it through its shared client and interceptors. Every method
 * returns a Call wrapping the project's repository Response type, not retrofit2.Response, so
 * callers unwrap that wrapper to reach the data. Methods marked FormUrlEncoded send their Field
 * arguments as a form body; the others send no form fields, the POST ones included.
 */
package com.galtenor.kxqp.network

import com.galtenor.kxqp.ForbiddenManager
import com.galtenor.kxqp.GankerManager
import com.galtenor.kxqp.ui.data.model.AccDetailListBean
import com.galtenor.kxqp.ui.data.model.CategoryInfo
import com.galtenor.kxqp.ui.data.model.CategoryItemBean
import com.galtenor.kxqp.ui.data.model.ConfigPkgsBean
import com.galtenor.kxqp.ui.data.model.CouponList
import com.galtenor.kxqp.ui.data.model.DeviceBean
import com.galtenor.kxqp.ui.data.model.GameDetailsInfo
import com.galtenor.kxqp.ui.data.model.GameLibraryRankContentItemInfo
import com.galtenor.kxqp.ui.data.model.GameLibraryRankTitle
import com.galtenor.kxqp.ui.data.model.NodeBeanWrapper
import com.galtenor.kxqp.ui.data.model.ReceiveCoupon
import com.galtenor.kxqp.ui.data.model.ReginsBean
import com.galtenor.kxqp.ui.data.model.ReportWatchBean
import com.galtenor.kxqp.ui.data.model.ResultDataList
import com.galtenor.kxqp.ui.data.model.SearchItemBean
import com.galtenor.kxqp.ui.data.model.WatchVideoListBean
import com.galtenor.kxqp.ui.data.model.WhitePkgsBean
import com.galtenor.kxqp.ui.repository.Response
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Paths are relative, so the base domain must end with a slash for Retrofit to join them.
 */
interface AppService {
  /**
   * 获取国家（地区）列表
   */
  @FormUrlEncoded
  @POST("deloydload/pkgcountrys")
  fun getRegions(@Field("pkgname") pkgname: String): Call<Response<ReginsBean>>

  /**
   * 获取节点列表
   */
  @FormUrlEncoded
  @POST("deloydload/pkgnode")
  fun getNodes(
    @Field("pkgname") pkgname: String,
    @Field("region") region: String,
    @Field("isVip") isVip: Int,
    @Field("ssOnly") ssOnly: Int
  ): Call<Response<NodeBeanWrapper>>

  /**
   * 获取token
   */
  @POST("user/proxytoken")
  fun fetchToken(): Call<Response<GankerManager.Token>>

  /**
   * 获取ban态信息
   */
  @GET("boost/device/getban")
  fun fetchForbidden(): Call<Response<ForbiddenManager.Forbidden>>

  /**
   * 获取分类信息
   */
  @POST("jiujiu/game/classify/list")
  fun getCategories(): Call<Response<ResultDataList<CategoryInfo>>>

  /**
   * 获取分类下的内容
   */
  @FormUrlEncoded
  @POST("jiujiu/game/list/classify")
  fun getCategoryContent(
    @Field("id") id: String,
    @Field("page") page: Int,
    @Field("pageSize") pageSize: Int
  ): Call<Response<ResultDataList<CategoryItemBean>>>

  /**
   * 获取游戏库排行榜标题
   */
  @POST("jiujiu/game/category/list")
  fun getRanks(): Call<Response<ResultDataList<GameLibraryRankTitle>>>

  /**
   * 获取游戏库排行榜内容
   */
  @FormUrlEncoded
  @POST("jiujiu/game/list/rank")
  fun getRankContent(
    @Field("id") id: String,
    @Field("page") page: Int,
    @Field("pageSize") pageSize: Int
  ): Call<Response<ResultDataList<GameLibraryRankContentItemInfo>>>

  /**
   * 获取游戏库热搜内容
   */
  @POST("jiujiu/game/list/search/hot")
  fun getHotSearch(): Call<Response<ResultDataList<GameLibraryRankContentItemInfo>>>

  /**
   * 获取搜索结果
   */
  @FormUrlEncoded
  @POST("jiujiu/game/list/search")
  fun doSearch(
    @Field("word") word: String,
    @Field("pageSize") pageSize: Int
  ): Call<Response<ResultDataList<SearchItemBean>>>

  /**
   * 获取推广券
   */
  @POST("jiujiu/user/coupon/list")
  fun getCoupons(): Call<Response<CouponList>>

  /**
   * 戳领推广券
   */
  @FormUrlEncoded
  @POST("jiujiu/acc/coupon/activity")
  fun receiveCoupons(
    @Field("actType") actType: Int,
    @Field("isVip") isVip: Int
  ): Call<Response<ReceiveCoupon>>

  /**
   * A POST with no fields whose reply is parsed into DeviceBean inside the wrapper.
   */
  @POST("boost/deviceuserinfo")
  fun getIsp(): Call<Response<DeviceBean>>

  /**
   * 游戏详情
   */
  @FormUrlEncoded
  @POST("jiujiu/game/detail")
  fun getGameDetail(@Field("packageName") pkg: String): Call<Response<GameDetailsInfo>>

  /**
   * 获取可加速时长
   */
  @FormUrlEncoded
  @POST("ad/report/watch")
  fun reportWatchAd(@Field("watch_ad_key") keyId: String): Call<Response<ReportWatchBean>>

  /**
   * A GET with no parameters; the reply is parsed as WatchVideoListBean.
   */
  @GET("ad/watch/progress")
  fun getAdWatchProgress(): Call<Response<WatchVideoListBean>>

  /**
   * A GET with no parameters that yields ConfigPkgsBean.
   */
  @GET("ad/config/pkgs")
  fun getConfigPkgs(): Call<Response<ConfigPkgsBean>>

  /**
   * A POST with no fields that yields WhitePkgsBean.
   */
  @POST("boost/whitepkgs")
  fun getWhitePkg(): Call<Response<WhitePkgsBean>>

  /**
   * All six fields are non-null Strings, so each one is always sent and callers must pass an empty
   * string rather than null. The reply is read as Response of Any, so its data has no fixed type.
   */
  @POST("boost/behave/event/baseinfo")
  @FormUrlEncoded
  fun reportPurchase(
    @Field("event") event: String,
    @Field("device_id") deviceId: String,
    @Field("ssid") ssId: String,
    @Field("event_behave_info") eventBehaveInfo: String,
    @Field("preset") preset: String,
    @Field("relation_key") relationKey: String,
  ): Call<Response<Any>>

  /**
   * 获取用户的加速明细。
   */
  @GET("ad/speedtime/getlist")
  fun getAccDetailList(): Call<Response<AccDetailListBean>>
}
