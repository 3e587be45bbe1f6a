/*
 * Declares the backend's HTTP endpoints as a Retrofit interface whose implementation NetManger
 * creates, with relative paths resolved against the base URL set there. Every method returns an
 * RxJava2 Observable, so no request is sent until subscription, and each subscription sends a new
 * one. Response bodies are offered to ResponseConvertFactory first, then Gson, and parsed into the
 * model each method names. Authorization comes from the header NetManger adds to every request,
 * never from parameters here.
 */
package com.drarelix.commontres.net

import com.drarelix.commontres.model.BrandModel
import com.drarelix.commontres.model.CategorizedGoodModel
import com.drarelix.commontres.model.ChanPinList
import com.drarelix.commontres.model.CityModel
import com.drarelix.commontres.model.FeiLeiModel
import com.drarelix.commontres.model.FileModel
import com.drarelix.commontres.model.MeiZhuangModel
import com.drarelix.commontres.model.NormalModel
import com.drarelix.commontres.model.OrderModel
import com.drarelix.commontres.model.ShopInfoModel
import com.drarelix.commontres.model.ShouCangModel
import com.drarelix.commontres.model.UpDelWenZhangModel
import com.drarelix.commontres.model.UpFeedBackModel
import com.drarelix.commontres.model.UpWenZhangModel
import com.drarelix.commontres.model.UserModel
import com.drarelix.commontres.model.VipModel
import com.drarelix.commontres.model.WenZhangModel
import com.drarelix.commontres.model.WenZhangXqModel
import com.drarelix.commontres.model.WxModel

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService
{
    // The phone number is a path segment that Retrofit percent-encodes, so characters such as a
    // slash cannot split it into extra segments.
    @GET("user/sendSms/{phone}")
    fun getCode(@Path("phone") mPhone:String):Observable<NormalModel>

    @POST("user/loginPhone")
    fun byPhone(
        @Query("code") mCode: String,
        @Query("phone") mPhone: String
    ): Observable<UserModel>
    @GET("user/getUserInfo")
    fun getUserInfo(): Observable<UserModel>

    @POST("user/saveNickName/{nickname}")
    fun byUserName(@Path("nickname") name: String): Observable<UserModel>

    @POST("user/saveHeaderImg")
    fun byUserIcon(@Query("img") img: String): Observable<UserModel>


    @POST("user/loginWechat")
    fun loginWx(@Query("openid") openid: String): Observable<UserModel>


    // The feedback object becomes the request body, serialized by the first converter factory in
    // NetManger that accepts its type.
    @POST("user/insertFeedback")
    fun byFeeBack(@Body body: UpFeedBackModel): Observable<NormalModel>

    @POST("user/unbindWecharAndPhone")
    fun byUnBindThird(
        @Query("type") type: Int,
        @Query("code") code: String
    ): Observable<UserModel>

    @GET("user/logout")
    fun getUserOut(): Observable<NormalModel>

    // An unnamed @Part of type MultipartBody.Part is added as is, so the caller must build it with
    // its own form field name and content type.
    @Multipart
    @POST("storage/uploadQiniu")
    fun upFile(@Part file: MultipartBody.Part): Observable<FileModel>

    // Each array element becomes its own title parameter: arrayOf("a", "b") gives
    // ?title=a&title=b, and an empty array sends no title.
    @GET("item/queryByTitle")
    fun byTitle(@Query("title") titles: Array<String>): Observable<ShopInfoModel>
    @GET("country/list")
    fun byCity(): Observable<CityModel>
    @GET("product/list")
    fun getFenLei(): Observable<FeiLeiModel>
    // Page number and size are strings placed in the path, so ("1", "20") requests
    // batching/list/1/20.
    @GET("batching/list/{current}/{size}")
    fun getPeiLiao(
        @Path("current") current: String, @Path("size") size: String
    ): Observable<BrandModel>
    @GET("brand/list")
    fun getBrand(): Observable<BrandModel>

    // Retrofit omits any query parameter whose value is null, so each nullable filter is sent only
    // when set, while orderFiled, current and size always go out. The server sees the annotation's
    // key: mComponentJsonTitle is sent as componentCount and peiliaoJson as componentJsonTitle.
    @POST("item/searchItem")
    fun getCategorizedGoodModel(
        @Query("title") mTitle: String?, @Query("orderFiled") mOrderFiled: String,
        @Query("orderType") mOrderType: String?, @Query("current") mCurrentPager: Int,
        @Query("size") mPagerSize: Int, @Query("firstProductId") mFirstProductId: String?,
        @Query("secondProductId") mSecondProductId: String?, @Query("brandId") mBrandId: String?,
        @Query("countryId") mCountryId: String?, @Query("componentCount") mComponentJsonTitle: String?,
        @Query("harmfulnessTitle") mHarmfulnessTitle: String?,
        @Query("beneficialTitle") mBeneficialTitle: String?
        , @Query("componentJsonTitle") peiliaoJson: String?

    ): Observable<CategorizedGoodModel>

    // The leading slash makes Retrofit resolve this path from the host root, dropping any path
    // segments in the base URL. getProductNum does the same.
    @GET("/item/queryById/{shopId}")
    fun getShopInfo(@Path("shopId") mShopId: String): Observable<ShopInfoModel>

    @POST("user/saveCompared/{itemId}")
    fun addProduct(@Path("itemId") mItemId: Int): Observable<NormalModel>

    @POST("user/deleteCompared/{itemId}")
    fun delProduct(@Path("itemId") mItemId: String): Observable<NormalModel>

    @GET("user/queryCompared")
    fun getProductDec( ): Observable<ChanPinList>

    // Same endpoint as getCategorizedGoodModel, but only title and paging are sent, with no sort
    // or filter keys.
    @POST("item/searchItem")
    fun getCategorizedGoodModel2(
        @Query("title") mTitle: String
        , @Query("current") mCurrentPager: Int,
        @Query("size") mPagerSize: Int
    ): Observable<CategorizedGoodModel>

    @GET("/user/queryComparedCount")
    fun getProductNum():Observable<NormalModel>



    @POST("user/addOrDelCollect/{goodsId}")
    fun addLike(@Path("goodsId") goodsId:Int):Observable<NormalModel>

    @GET("user/isCollect/{goodsId}")
    fun isLike(@Path("goodsId") goodsId:Int):Observable<NormalModel>
    // orderBy and isAsc are passed through as plain strings, so the caller must supply the exact
    // text the server expects.
    @GET("user/collectPage")
    fun getLike(@Query("current") current: Int, @Query("size") mPagerSize: Int,@Query("orderBy") orderBy:String
    ,@Query("isAsc") isAsc:String):Observable<ShouCangModel>

    @POST("user/bingPhone")
    fun byBindPhone(
        @Query("code") code: String?,
        @Query("phone") phone: String?
    ): Observable<UserModel>

    @POST("user/bingWechat")
    fun byBindWx(@Query("openid") openid: String?): Observable<UserModel>

 @GET("article/getSoftTextPage")
  fun getPagerArticle(@Query("current") current: Int, @Query("size") mPagerSize: Int,
                      @Query("orderBy") orderBy:String,
                      @Query("isAsc")isAsc:String
  ):Observable<MeiZhuangModel>
// getPayWx and getPayAi call the same endpoint with the same parameters and differ only in the
// model the body is parsed into. Which one is called decides how the reply is read. isXcx is sent
// as the text true or false.
@POST("pay/getPayParam")
fun getPayWx( @Query("payType") payType: Int
                 , @Query("isXcx") isXcx: Boolean, @Query("orderSn") orderSn: String): Observable<WxModel>

    @POST("pay/getPayParam")
    fun getPayAi( @Query("payType") payType: Int
                  , @Query("isXcx") isXcx: Boolean, @Query("orderSn") orderSn: String): Observable<NormalModel>

    @POST("user/applyMember")
    fun byOrderSn():Observable<OrderModel>


 @POST("article")
     fun addArticle(@Body upBody: UpWenZhangModel):Observable<WenZhangModel>
 @GET("article/page")
 fun getArticleList(@Query("current") current: Int, @Query("size") mPagerSize: Int,
                     @Query("orderBy") orderBy:String,
                     @Query("isAsc")isAsc:String)
                     :Observable<WenZhangModel>
    @GET("user/getOrderByPage")
    fun byVipOrderList():Observable<VipModel>



    // @DELETE cannot carry a body in Retrofit, so @HTTP with hasBody = true is used to send
    // UpDelWenZhangModel with a DELETE.
    @HTTP(method = "DELETE", path = "article/del", hasBody = true)
    fun  delWenZ(@Body body :UpDelWenZhangModel):Observable<NormalModel>
    @GET("article/{id}")
    fun getWen(@Path ("id")id: Int):Observable<WenZhangXqModel>

    @POST("pay/codeHandleMember/{code}")
   fun byVipCode(@Path ("code")code: String):Observable<NormalModel>


}
