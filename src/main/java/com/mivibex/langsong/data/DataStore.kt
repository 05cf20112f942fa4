/*
 * Keeps the app's shared user data in one singleton: the current user, file paths, share and
 * referrer ids, coupons, collected and paid course lists, and paid book ids. Each loader uses a
 * busy flag so overlapping calls are skipped, fetches from the server in the background, replaces
 * its list, then clears the flag and sends a broadcast. Screens listen for the ACTION_ constants
 * rather than waiting on a return value. The collected and paid course loaders first fill an empty
 * list from a per-user cache, then overwrite it with the network result and store the raw bytes
 * for a week. initPaths must run before the path fields are read.
 */
package com.mivibex.langsong.data

import android.content.Context
import android.content.Intent
import android.os.Build
import app.config.AppContext
import app.config.CacheFactory
import app.config.TimeConstants
import app.config.ToastUtils
import app.core.JsonUtils
import app.config.DeviceInfo
import com.mivibex.langsong.MyApp
import com.mivibex.langsong.server.ApiErrorCallback
import com.mivibex.langsong.server.Http
import com.mivibex.langsong.server.ResApi
import com.mivibex.langsong.server.ResultObserver
import com.mivibex.langsong.server.ServerApi
import io.reactivex.functions.Action
import java.io.File
import media.feed.proto.ApiResponse
import media.feed.proto.ProtoRegistry
import media.feed.proto.ResList
import org.json.JSONArray
import org.json.JSONObject

object DataStore {
    @JvmStatic
    var currentUser: User? = null

    /**
     * Reading this, or the two paths below, before initPaths has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fileDir: String

    lateinit var sigPath: String

    lateinit var assetDir: String
    
    /**
     * Set on the first initPaths call, after which later calls return at once, so the paths always
     * come from the first Context given.
     */
    var isInitialized: Boolean = false
        private set

    @JvmStatic
    val sharedItems = ArrayList<Coupon>(3)

    @JvmStatic
    val collectedResources = ArrayList<CourseItem>(10)

    @JvmStatic
    val paidResources = ArrayList<CourseItem>(10)

    /**
     * Both loadPaidBooks and PaidBooksLoader assign a new array here rather than clearing this
     * one.
     */
    var paidBookIds = JSONArray()

    /**
     * Only loadShareId writes this. It stays null until a 200 response carries share_id, and it
     * becomes null again if a later 200 response lacks that field.
     */
    @JvmStatic
    var shareId: String? = null
        private set
    @JvmStatic
    var referrerId: String? = null
        private set

    @JvmStatic
    var isCollectedLoaded = false

    /**
     * Runs once, when the object is first touched and before any of its methods run.
     */
    init {
        ProtoRegistry.init(ByteArray(0))
    }

    @JvmStatic
    fun initPaths(context: Context) {
        if (isInitialized) {
            return
        }
        isInitialized = true
        fileDir = context.filesDir.absolutePath
        sigPath = StringBuilder().append(fileDir).append(File.separator)
                .append("user_sig").toString()
        val path3 = StringBuilder().append(fileDir).append(File.separator)
                .append("asset").toString()
        assetDir = path3

        val path4 = StringBuilder().append(path3).append(File.separator)
                .append("4900ea8f0cd0d28f2566d55891be2c00aa52e542").toString()
        User.init()
        CacheFactory.companion.instance
    }

    private var shareLoading = false

    private fun handleShareError(msg: String?) {
    }

    @JvmStatic
    fun loadShareId() {
        if (shareLoading) {
            return
        }
        shareLoading = true
        Thread(object : Runnable {
            override fun run() {
                try {
                    val result = ServerApi.fetchShareId()
                    if (result.code == 200) {
                        // Only the first object in the response array is read. An empty array
                        // throws, which is caught, and the previous ids are kept.
                        val json = result.response.getJSONObject(0)
                        shareId = JsonUtils.optString(json, "share_id", null)
                        referrerId = JsonUtils.optString(json, "referrer_id", null)
                    } else {
                        handleShareError(result.message)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    AppContext.context.sendBroadcast(Intent(ACTION_LOAD_SHARE_ID_DONE))
                    shareLoading = false
                }
            }
        }).start()
    }

    private var couponLoading = false

    @JvmStatic
    fun loadCouponList() {
        if (couponLoading) {
            return
        }
        couponLoading = true
        Thread(object : Runnable {
            override fun run() {
                try {
                    val result = ServerApi.fetchCouponList()
                    if (result.code == 200) {
                        val coupons = ArrayList<Coupon>()
                        for (i in 0 until result.response.length()) {
                            coupons.add(Coupon(result.response.getJSONObject(i)))
                        }
                        sharedItems.clear()
                        sharedItems.addAll(coupons)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    AppContext.context.sendBroadcast(Intent(ACTION_LOAD_COUPON_LIST_DONE))
                    couponLoading = false
                }
            }
        }).start()
    }

    /**
     * 获取已收藏列表
     */
    private var collectedRequesting = false

    /**
     * Passed to doFinally, so it runs after success, error or disposal, and it clears the flag so
     * the next call can request again.
     */
    private object CollectedResDoneAction : Action {
        override fun run() {
            collectedRequesting = false
            AppContext.context.sendBroadcast(Intent(DataStore.ACTION_COLLECTED_RES_LOADED))
        }
    }

    @JvmStatic
    fun loadCollectedResources() {
        if (collectedRequesting) {
            return
        }
        collectedRequesting = true
        if (collectedResources.size == 0) {
            val type = "COLLECTED_RES"
            val decoded = CacheFactory.companion.instance
                    .getBytes(StringBuilder().append(type).append(currentUser!!.userId).toString())
            if (decoded != null) {
                val resList = decoded.let { ResList.parseFrom(it) }
                for (r in resList.resourceList) {
                    val item = CourseItem.FACTORY.fromProto(r)
                    collectedResources.add(item)
                }
            }
        }
        // The cached entries are published first and the network result replaces them. The done
        // action clears the request flag and broadcasts on completion or error.
        ResApi.companion.getCollectedRes(null).doFinally(CollectedResDoneAction).subscribe(object : ApiErrorCallback() {
            override fun onSuccess(api: ApiResponse) {
                // On a non-200 response the list is kept as it is and a toast shows the mapped
                // message, falling back to the server's own message.
                if (api.code != 200) {
                    val msg = ResultObserver.companion.getRespCodeMessage(api.code)
                    ToastUtils.showLong(msg ?: api.message)
                } else {
                    // The cache write is queued on the executor and stores the raw respProto
                    // bytes, so the read path above can parse them with ResList.parseFrom.
                    MyApp.executor.execute(object : Runnable {
                        override fun run() {
                            val type = "COLLECTED_RES"
                            CacheFactory.companion.instance.putBytes(StringBuilder().append(type)
                                    .append(currentUser!!.userId).toString(), api.respProto.toByteArray(),
                                    TimeConstants.weekSeconds)
                        }
                    })
                    // Clearing before refilling makes the network list replace the cached entries
                    // instead of being merged with them.
                    collectedResources.clear()
                    val resList = ResList.parseFrom(api.respProto)
                    for (r in resList.resourceList) {
                        val item = CourseItem.FACTORY.fromProto(r)
                        collectedResources.add(item)
                    }
                    isCollectedLoaded = false
                }
            }
        })
    }

    /**
     * 获取已购列表
     */
    private var paidRequesting = false
    private var paidLoading = false

    /**
     * PaidBooksLoader sends this same action, so a receiver cannot tell which of the two paid
     * loads finished.
     */
    private object PaidResDoneAction : Action {
        override fun run() {
            paidRequesting = false
            AppContext.context.sendBroadcast(Intent(DataStore.ACTION_PAID_RES_LOADED))
        }
    }

    @JvmStatic
    fun loadPaidResources() {
        if (paidRequesting) {
            return
        }
        paidRequesting = true
        if (paidResources.size == 0) {
            val type = "PAID_RES"
            val decoded = CacheFactory.companion.instance
                    .getBytes(StringBuilder().append(type).append(currentUser!!.userId).toString())
            if (decoded != null) {
                val resList = decoded.let { ResList.parseFrom(it) }
                for (r in resList.resourceList) {
                    val item = CourseItem.FACTORY.fromProto(r)
                    paidResources.add(item)
                }
            }
        }
        ResApi.companion.getPaidRes(null).doFinally(PaidResDoneAction).subscribe(object : ApiErrorCallback() {
            override fun onSuccess(api: ApiResponse) {
                if (api.code != 200) {
                    val msg = ResultObserver.companion.getRespCodeMessage(api.code)
                    ToastUtils.showLong(msg ?: api.message)
                } else {
                    MyApp.executor.execute(object : Runnable {
                        override fun run() {
                            val type = "PAID_RES"
                            CacheFactory.companion.instance.putBytes(StringBuilder().append(type)
                                    .append(currentUser!!.userId).toString(), api.respProto.toByteArray(),
                                    TimeConstants.weekSeconds)
                        }
                    })
                    paidResources.clear()
                    val resList = ResList.parseFrom(api.respProto)
                    for (r in resList.resourceList) {
                        val item = CourseItem.FACTORY.fromProto(r)
                        paidResources.add(item)
                    }
                }
            }
        })
    }

    /**
     * Writes paidBookIds as JSON text under PAID_BOOKS_KEY; loadPaidBooks reads it back with
     * JSONArray(json).
     */
    private object PaidBooksSaver : Runnable {
        override fun run() {
            val cache = CacheFactory.companion.instance
            cache.putString(PAID_BOOKS_KEY, paidBookIds.toString())
        }
    }

    /**
     * Posts the device id, brand, model, OS type and OS version as a form. The outer finally
     * clears paidLoading and broadcasts even when the body is null or the JSON fails to parse.
     */
    private object PaidBooksLoader : Runnable {
        override fun run() {
            try {
                try {
                    val params = HashMap<String, String>()
                    params["device_id"] = DeviceInfo.deviceId
                    params["brand"] = Build.BRAND
                    params["model"] = Build.MODEL
                    params["os_type"] = "Android"
                    params["os_ver"] = Build.VERSION.RELEASE
                    val url = MyApp.serverRoot + "api/v2/get_device_books.php"
                    val contents = Http.postForm(url, params)
                    if (contents != null) {
                        val json = JSONObject(contents)
                        val code = json.getInt("code")
                        val idArray = json.getJSONArray("response")
                        if (code == 200) {
                            // An empty response array keeps the previous paidBookIds, but the save
                            // below still runs and writes them again.
                            if (idArray.length() > 0) {
                                paidBookIds = JSONArray()
                                // The first element is a comma list. For example, "12,34," splits
                                // to "12", "34" and "", and dropLastWhile removes the trailing "",
                                // so the storage ids of books 12 and 34 are added. A non-numeric id
                                // throws, ends the loop and skips the save.
                                val ids = idArray.getString(0).split(",".toRegex()).dropLastWhile { it.isEmpty() }
                                for (id in ids) {
                                    val book = Book.fromId(Integer.parseInt(id))
                                    paidBookIds.put(book.productId)
                                }
                            }
                            // Saving is queued only for a 200 code, so a failed request never
                            // overwrites the cached ids.
                            MyApp.executor.execute(PaidBooksSaver)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } finally {
                paidLoading = false
                AppContext.context.sendBroadcast(Intent(ACTION_PAID_RES_LOADED))
            }
        }
    }

    @JvmStatic
    fun loadPaidBooks() {
        if (paidLoading) {
            return
        }
        paidLoading = true
        val cache = CacheFactory.companion.instance
        val json = cache.getString(PAID_BOOKS_KEY)
        if (paidBookIds.length() == 0 && json != null) {
            paidBookIds = JSONArray(json)
        }
        MyApp.executor.execute(PaidBooksLoader)
    }

    /**
     * Receivers must register for these exact strings; every loader sends its action whether or
     * not the load succeeded.
     */
    const val ACTION_LOAD_SHARE_ID_DONE = "com.mivibex.langsong.data.Data.ACTION_LOAD_SHARE_ID_DONE"
    const val ACTION_LOAD_COUPON_LIST_DONE = "com.mivibex.langsong.data.Data.ACTION_LOAD_COUPON_LIST_DONE"
    const val ACTION_COLLECTED_RES_LOADED = "com.mivibex.langsong.data.Data.ACTION_COLLECTED_RES_LOADED"
    const val ACTION_PAID_RES_LOADED = "com.mivibex.langsong.data.Data.ACTION_PAID_RES_LOADED"

    /**
     * Cache key for the JSON text of paidBookIds.
     */
    private const val PAID_BOOKS_KEY = "OLD_PAID_BOOKS"
}
