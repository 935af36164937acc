/*
 * Declares the backend's HTTP endpoints as a Retrofit interface, which ApiClient.get() turns into
 * a working proxy. Each method returns an unstarted Call. The caller runs it with execute() or
 * enqueue(), and enqueue callbacks arrive through the main-thread executor set in ApiClient.
 * Relative paths resolve against the base URL, which ApiClient always ends with a slash. Bodies
 * and replies pass through the Gson converter, and every reply except cashOut's is wrapped in
 * ApiResponse.
 */
package com.selnera.voucherapp

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Kotlin default arguments here are filled in on the caller's side, so leaving one out still sends
 * its default value as the query parameter.
 */
interface ApiService {
    @POST("auth/login")
    fun login(@Body req: LoginRequest): Call<ApiResponse<LoginData>>

    @GET("auth/me")
    fun me(): Call<ApiResponse<User>>

    @POST("auth/logout")
    fun logout(): Call<ApiResponse<EmptyData>>

    @POST("redeem")
    fun redeem(@Body req: RedeemRequest): Call<ApiResponse<RedeemData>>

    /**
     * The keyword goes in the query string here, while redeemLookup below posts a JSON body
     * instead.
     */
    @GET("lottery/lookup")
    fun lotteryLookup(@Query("keyword") keyword: String): Call<ApiResponse<LotteryLookupResponse>>

    @POST("lottery/redeem")
    fun lotteryRedeem(@Body req: LotteryRedeemRequest): Call<ApiResponse<LotteryRedeemResponse>>

    @POST("redeem/lookup")
    fun redeemLookup(@Body req: RedeemLookupRequest): Call<ApiResponse<RedeemData>>

    /**
     * Called as offlineDb(), it requests days=30. The data type is Any, so Gson yields untyped
     * maps, lists, strings, booleans or Doubles, and callers must cast.
     */
    @GET("redeem/offline-db")
    fun offlineDb(@Query("days") days: Int = 30): Call<ApiResponse<Any>>

    @POST("redeem/sync")
    fun sync(@Body req: SyncRequest): Call<ApiResponse<EmptyData>>

    /**
     * Called with no arguments, it sends page=1 and limit=50.
     */
    @GET("lottery/batches")
    fun lotteryBatches(@Query("page") page: Int = 1, @Query("limit") limit: Int = 50): Call<ApiResponse<LotteryListData>>

    /**
     * The id is URL-encoded into its path segment. The limit defaults to 0, so lotteryDetail(id)
     * sends limit=0 unless a value is passed.
     */
    @GET("lottery/batches/{id}")
    fun lotteryDetail(@Path("id") id: String, @Query("limit") limit: Int = 0): Call<ApiResponse<LotteryBatchDetail>>

    /**
     * Same path as lotteryBatches; only the HTTP method tells them apart. The DELETE and PUT on
     * lottery/batches/{id} are split the same way.
     */
    @POST("lottery/batches")
    fun createLottery(@Body req: CreateLotteryRequest): Call<ApiResponse<LotteryBatch>>

    @DELETE("lottery/batches/{id}")
    fun deleteLottery(@Path("id") id: String): Call<ApiResponse<Any>>

    @PUT("lottery/batches/{id}")
    fun updateLottery(@Path("id") id: String, @Body req: UpdateLotteryRequest): Call<ApiResponse<Any>>

    /**
     * Values are typed Any, so through Gson's default handling every number arrives as a Double.
     */
    @GET("dashboard/lottery-stats")
    fun lotteryStats(): Call<ApiResponse<Map<String, Any>>>

    @GET("vouchers/batches")
    fun voucherBatches(@Query("page") page: Int = 1, @Query("limit") limit: Int = 50): Call<ApiResponse<BatchListData>>

    @POST("vouchers/generate")
    fun generateVoucher(@Body req: GenerateVoucherRequest): Call<ApiResponse<GenerateVoucherData>>

    @DELETE("vouchers/batches/{id}")
    fun deleteVoucherBatch(@Path("id") id: String): Call<ApiResponse<Any>>

    @PUT("vouchers/batches/{id}")
    fun updateVoucherBatch(@Path("id") id: String, @Body req: UpdateVoucherBatchRequest): Call<ApiResponse<Any>>

    /**
     * listStores and listUsers default to limit=200, larger than the 50 used for the batch lists.
     */
    @GET("stores")
    fun listStores(@Query("page") page: Int = 1, @Query("limit") limit: Int = 200): Call<ApiResponse<StoreListData>>

    @GET("staff")
    fun listUsers(@Query("page") page: Int = 1, @Query("limit") limit: Int = 200): Call<ApiResponse<UserListData>>

    /**
     * A partial PATCH with only a ToggleStoreStatusRequest body, whereas updateStore sends the
     * full StoreRequest by PUT.
     */
    @PATCH("stores/{id}/status")
    fun toggleStoreStatus(@Path("id") id: String, @Body req: ToggleStoreStatusRequest): Call<ApiResponse<Any>>

    @POST("stores")
    fun createStore(@Body req: StoreRequest): Call<ApiResponse<Store>>

    @PUT("stores/{id}")
    fun updateStore(@Path("id") id: String, @Body req: StoreRequest): Call<ApiResponse<Store>>

    @POST("staff")
    fun createUser(@Body req: CreateUserRequest): Call<ApiResponse<UserInfo>>

    @PUT("staff/{id}")
    fun updateUser(@Path("id") id: String, @Body req: UpdateUserRequest): Call<ApiResponse<UserInfo>>

    @DELETE("staff/{id}")
    fun deleteUser(@Path("id") id: String): Call<ApiResponse<Any>>

    /**
     * Defaults to page=1 and limit=100.
     */
    @GET("recycle")
    fun recycleList(@Query("page") page: Int = 1, @Query("limit") limit: Int = 100): Call<ApiResponse<RecycleListData>>

    @POST("recycle/restore")
    fun recycleRestore(@Body req: RecycleRestoreRequest): Call<ApiResponse<RestoreResult>>

    @DELETE("stores/{id}")
    fun deleteStore(@Path("id") id: String): Call<ApiResponse<Any>>

    @GET("dashboard/kpi")
    fun dashboardKpi(): Call<ApiResponse<DashboardKpi>>

    /**
     * The scope has no default, so every caller must supply it.
     */
    @GET("print-text")
    fun printText(@Query("scope") scope: String): Call<ApiResponse<PrintTextData>>

    /** 返回可指定的合伙人列表。 */
    @GET("staff/partners")
    fun partners(): Call<ApiResponse<List<PartnerItem>>>

    /**
     * 指定券接待人：把电子券改挂到另一个合伙人/管理员账号名下。
     */
    @POST("vouchers/assign-partner")
    fun assignVoucherPartner(@Body req: AssignPartnerRequest): Call<ApiResponse<Any>>

    /** 指定抽奖接待人：把某个抽奖批次的接待人改为另一合伙人。 */
    @POST("lottery/assign-partner")
    fun assignLotteryPartner(@Body req: AssignPartnerRequest): Call<ApiResponse<Any>>

    @GET("stall-location/public/current")
    fun getPublicStallLocation(): Call<ApiResponse<StallLocationData>>

    @POST("stall-location")
    fun updateStallLocation(@Body req: StallLocationRequest): Call<ApiResponse<StallLocationData>>

    @GET("dashboard/alerts")
    fun dashboardAlerts(): Call<ApiResponse<List<AlertItem>>>

    /**
     * None of the three query parameters has a default, so range, granularity and metric must be
     * passed on each call.
     */
    @GET("dashboard/trend")
    fun dashboardTrend(
        @Query("range") range: Int,
        @Query("granularity") granularity: String,
        @Query("metric") metric: String
    ): Call<ApiResponse<TrendData>>

    @GET("dashboard/compare")
    fun dashboardCompare(@Query("period") period: String): Call<ApiResponse<CompareData>>

    /**
     * Both by and limit are required here, unlike the paged list endpoints.
     */
    @GET("dashboard/ranking")
    fun dashboardRanking(@Query("by") by: String, @Query("limit") limit: Int): Call<ApiResponse<RankingData>>

    /**
     * With encoded = true, code goes into the path as given, without percent-encoding, so the
     * caller must pass an already-encoded value. A raw slash or space in a barcode would change or
     * break the URL.
     */
    @GET("erp/catalog/barcode/{code}")
    fun catalogBarcode(@Path(value = "code", encoded = true) code: String): Call<ApiResponse<CatalogItem>>

    /**
     * This is the only endpoint whose reply is not wrapped in ApiResponse. Gson maps the body
     * straight onto CashOutResult, so callers cannot read the envelope's code or message here.
     */
    @POST("erp/sales/cash-out")
    fun cashOut(@Body req: CashOutRequest): Call<CashOutResult>

    @GET("rbac/matrix")
    fun rbacMatrix(): Call<ApiResponse<List<RolePermRow>>>

    /**
     * Returns the same List<RolePermRow> type that rbacMatrix reads, so callers can handle both
     * replies with one code path.
     */
    @PUT("rbac/matrix")
    fun updateRbacMatrix(@Body req: RbacMatrixRequest): Call<ApiResponse<List<RolePermRow>>>

    @GET("prize-pool")
    fun prizePool(): Call<ApiResponse<PrizePoolListData>>

    /**
     * Shares the prize-pool path with prizePool; deletePrize adds an id segment and uses DELETE.
     */
    @POST("prize-pool")
    fun addPrize(@Body req: CreatePrizeRequest): Call<ApiResponse<PrizePoolItem>>

    @DELETE("prize-pool/{id}")
    fun deletePrize(@Path("id") id: String): Call<ApiResponse<Any>>

    // 库存管理
    @GET("erp/warehouses")
    fun listWarehouses(): Call<ApiResponse<List<WarehouseRow>>>

    @GET("erp/suppliers")
    fun listSuppliers(): Call<ApiResponse<List<SupplierRow>>>

    /**
     * The data is Any, so the result must be read as an untyped Gson structure.
     */
    @POST("erp/purchase/direct-inbound")
    fun purchaseDirectInbound(@Body req: DirectInboundRequest): Call<ApiResponse<Any>>

    // ---- 合伙人分润 ----
    @GET("promoter/me")
    fun promoterMe(): Call<ApiResponse<PromoterMe>>

    /**
     * Defaults to page=1 and limit=50.
     */
    @GET("promoter/me/accruals")
    fun promoterAccruals(
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 50
    ): Call<ApiResponse<PromoterAccrualListData>>

    @GET("promoter/me/withdraws")
    fun promoterWithdraws(): Call<ApiResponse<PromoterWithdrawListData>>

    @POST("promoter/me/withdraw")
    fun promoterWithdraw(@Body req: WithdrawRequest): Call<ApiResponse<CommissionWithdrawItem>>

    /**
     * Both this and uploadWithdrawVoucher act on one withdraw by id and return a
     * CommissionWithdrawItem, the same type promoterWithdraw returns.
     */
    @POST("promoter/me/withdraw/{id}/cancel")
    fun cancelWithdraw(@Path("id") id: String): Call<ApiResponse<CommissionWithdrawItem>>

    @POST("promoter/me/withdraw/{id}/voucher")
    fun uploadWithdrawVoucher(@Path("id") id: String, @Body req: WithdrawVoucherRequest): Call<ApiResponse<CommissionWithdrawItem>>

    // ---- 商品信息管理 ----
    @GET("erp/products/meta")
    fun productsMeta(): Call<ApiResponse<ProductsMeta>>

    /**
     * When q is null, Retrofit leaves the q parameter out of the URL, so listProducts() sends no q
     * at all.
     */
    @GET("erp/products")
    fun listProducts(@Query("q") q: String? = null): Call<ApiResponse<List<ProductRow>>>

    /**
     * Create returns an IdResult, while updateProduct below returns untyped Any data.
     */
    @POST("erp/products")
    fun createProduct(@Body req: ProductPayload): Call<ApiResponse<IdResult>>

    @PUT("erp/products/{id}")
    fun updateProduct(@Path("id") id: String, @Body req: ProductPayload): Call<ApiResponse<Any>>

    // ---- 用户管理 ----
    @GET("promoters")
    fun promoterList(
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 100,
        @Query("enabled") enabled: String = "true"
    ): Call<ApiResponse<PromoterListData>>

    /**
     * 解析推广码。
     */
    @GET("promoters/resolve")
    fun resolvePromoCode(@Query("code") code: String): Call<ApiResponse<PromoterResolveData>>

    // ── 电子档案 / 充值 / 礼包券 ──
    @GET("prepaid/me")
    fun prepaidMe(): Call<ApiResponse<PrepaidProfile>>
    @POST("customers/register")
    fun registerCustomer(@Body req: CustomerRegisterRequest): Call<ApiResponse<CustomerRegisterData>>
    @GET("prepaid/plans")
    fun prepaidPlans(): Call<ApiResponse<List<RechargePlanItem>>>
    @POST("prepaid/recharge-orders")
    fun prepaidRechargeOrder(@Body req: SelfOrderRequest): Call<ApiResponse<RechargeOrderItem>>
    /**
     * The prepaid lists page with page and page_size, default 20, instead of the limit used
     * elsewhere, and wrap their items in the generic OrderListData.
     */
    @GET("prepaid/recharge-orders")
    fun prepaidMyRechargeOrders(@Query("page") page: Int = 1, @Query("page_size") pageSize: Int = 20): Call<ApiResponse<OrderListData<RechargeOrderItem>>>
    /**
     * Cancel is a POST to the order's cancel sub-path, and the reply carries the order as a
     * RechargeOrderItem.
     */
    @POST("prepaid/recharge-orders/{id}/cancel")
    fun prepaidCancelOrder(@Path("id") id: String): Call<ApiResponse<RechargeOrderItem>>
    @GET("prepaid/wallet-logs")
    fun prepaidWalletLogs(@Query("page") page: Int = 1, @Query("page_size") pageSize: Int = 20): Call<ApiResponse<OrderListData<WalletLogItem>>>
    @GET("prepaid/membership-plans")
    fun prepaidMembershipPlans(): Call<ApiResponse<List<MembershipPlanItem>>>
    @POST("prepaid/membership-orders")
    fun prepaidMembershipOrder(@Body req: SelfOrderRequest): Call<ApiResponse<MembershipOrderItem>>
    @GET("prepaid/membership-orders")
    fun prepaidMyMembershipOrders(@Query("page") page: Int = 1, @Query("page_size") pageSize: Int = 20): Call<ApiResponse<OrderListData<MembershipOrderItem>>>
    /**
     * The status defaults to null, which Retrofit omits, so prepaidMyCoupons() sends no status
     * filter.
     */
    @GET("prepaid/coupons")
    fun prepaidMyCoupons(@Query("page") page: Int = 1, @Query("page_size") pageSize: Int = 20, @Query("status") status: String? = null): Call<ApiResponse<OrderListData<GiftCouponItem>>>

    // ── 电子名片：当前门店的微信信息 ──
    @GET("stores/my-wx")
    fun myStoreWx(): Call<ApiResponse<StoreWxData>>
}
