/*
 * Runs the checkout screen for one item. It shows the goods' name, price and any discount, offers
 * Alipay as the payment method, and on tap takes an order through server signing, the Alipay SDK
 * and server confirmation. Callers set the companion's currentGoods before starting the activity,
 * and onCreate fills the pay-info rows and price views from it. startPay chains two Rx steps: the
 * first parses and pays the signed order and always emits an ApiResponse, and the second either
 * passes a failure on or asks the server to confirm pendingOrderId. The final callback shows the
 * outcome and, for study resources, records the purchase and opens the result screen.
 */
package com.mivibex.langsong

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import com.alipay.sdk.app.PayTask
import com.mivibex.langsong.base.BaseActivity
import com.mivibex.langsong.data.DataStore
import com.mivibex.langsong.data.CourseItem
import com.mivibex.langsong.server.ApiCallback
import com.mivibex.langsong.server.PayApi
import com.mivibex.langsong.server.ResultObserver
import app.config.AppContext
import app.config.StringUtils
import media.feed.proto.ApiResponse
import media.feed.proto.PayRequest
import org.json.JSONObject

class PaymentActivity : BaseActivity() {

    /**
     * Swaps in a localized string for three specific Alipay status codes, compared
     * case-insensitively. Any other code returns the SDK's own result text unchanged.
     */
    private fun translatePayError(resultCode: String, resultMessage: String): String {
        var errMsg = resultMessage
        when {
            resultCode.equals("4000", ignoreCase = true) -> errMsg = AppContext.context.getString(R.string.pay_error_4000)
            resultCode.equals("6001", ignoreCase = true) -> errMsg =
                    AppContext.context.getString(R.string.pay_error_6001)
            resultCode.equals("6002", ignoreCase = true) -> errMsg =
                    AppContext.context.getString(R.string.pay_error_6002)
        }
        return errMsg
    }

    /**
     * Static state shared by every instance of this activity. It stays alive after the screen
     * finishes, so a later payment overwrites it.
     */
    companion object {
        /**
         * Must be assigned before the activity is created, because onCreate reads it right away
         * and an unset lateinit throws.
         */
        lateinit var currentGoods: Goods
        /**
         * Written only when Alipay reports an accepted status. It is then read by the confirmation
         * request and passed on to PayResultActivity.
         */
        var pendingOrderId = ""
        /**
         * Outside callers can only read this value. updatePriceViews rewrites it with the final
         * charged amount.
         */
        var goodsPrice = 9999.0f
            private set
    }

    /**
     * action is optional. Row clicks run it when present, and the rows built here never set one,
     * so those clicks do nothing.
     */
    class PayInfo(val title: String, val value: String, val action: (() -> Unit)? = null)

    /**
     * quantity works as a price multiplier, not a count. A value below 1 is shown as a
     * limited-time discount.
     */
    interface Goods {
        val title : String
        val price : Float
        val quantity: Float
        val name: String
        val payType: PayGoodsType

        enum class PayGoodsType {
            StudyRes, Donate
        }
    }

    /**
     * Always reports a single row, and only position 0 is filled in, with Alipay. The radio button
     * is checked when its position equals selectedPayType.
     */
    inner class PayTypeAdapter : BaseAdapter() {
        override fun getCount(): Int {
            return 1
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            if (view == null) {
                // Inflated with no parent, so a recycled convertView is reused as is instead of
                // being inflated again.
                view = LayoutInflater.from(this@PaymentActivity).inflate(R.layout.item_pay_type, null)
            }
            // The cast needs the item layout's root to be a RelativeLayout, or getView throws.
            val root = view as RelativeLayout
            val icon = root.findViewById<ImageView>(R.id.image_icon)
            val titleIcon = root.findViewById<ImageView>(R.id.image_title_icon)
            val title = root.findViewById<TextView>(R.id.text_title)
            val detail = root.findViewById<TextView>(R.id.text_detail)
            val radioButton = root.findViewById<RadioButton>(R.id.radio_pay)
            if (position == 0) {
                icon.setImageResource(R.drawable.pay_alipay)
                title.setText(R.string.alipay)
                detail.setText(R.string.alipay_message)
                titleIcon.setImageResource(R.drawable.recommend)
            }
            radioButton.tag = position
            radioButton.isChecked = position == selectedPayType

            return root
        }
    }

    /**
     * Renders payInfoItems directly, so the list must be built before this adapter is attached.
     */
    inner class PayInfoAdapter : BaseAdapter() {

        override fun getCount(): Int {
            return payInfoItems.size
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            if (view == null) {
                view = LayoutInflater.from(this@PaymentActivity).inflate(R.layout.item_pay_info, null)
            }
            val root = view as RelativeLayout
            val title = root.findViewById<TextView>(R.id.text_title)
            val value = root.findViewById<TextView>(R.id.text_value)
            title.text = payInfoItems[position].title
            value.text = payInfoItems[position].value
            return root
        }
    }

    /**
     * Created in startPay and dismissed in the final callback. Anything that touches it before
     * startPay would find it uninitialized.
     */
    lateinit var progressDialog: ProgressDialog

    private val payInfoItems = ArrayList<PayInfo>(5)
    var selectedPayType = 0
        private set

    /**
     * Rebuilds the rows from scratch. The first row is the goods name with its undiscounted price.
     */
    private fun buildPayInfoItems() {
        payInfoItems.clear()

        payInfoItems.add(PayInfo(currentGoods.name, String.format(getString(R.string.CNY), currentGoods.price)))
        // For example, quantity 0.8 adds a discount row whose value is formatFloat(0.8) followed
        // by the discount suffix.
        if(currentGoods.quantity < 1) {
            payInfoItems.add(PayInfo(getString(R.string.limit_time_discount), "${StringUtils.formatFloat(currentGoods.quantity)}${getString(R.string.discount)}"))
        }
        updatePriceViews()
    }


    private fun updatePriceViews() {
        // For example, price 30 and quantity 0.8 give 24.0. The struck-through original price
        // appears only when a discount applies.
        goodsPrice = currentGoods.price * currentGoods.quantity

        if(currentGoods.quantity < 1) {
            findViewById<TextView>(R.id.text_src_price).visibility = View.VISIBLE
            findViewById<TextView>(R.id.text_src_price).text = String.format(getString(R.string.CNY),
                    currentGoods.price)
        } else {
            findViewById<TextView>(R.id.text_src_price).visibility = View.GONE
        }
        findViewById<TextView>(R.id.text_real_price).text = String.format(getString(R.string.CNY), goodsPrice)
    }

    /**
     * Opens WebActivity on the help page, passing the address through the EXTRA_URL key.
     */
    fun help(v : View) {

        val intent = Intent(this, WebActivity::class.java).apply {
            putExtra("com.mivibex.langsong.WebActivity.EXTRA_URL", "https://app.example/v1/help/index.html")
        }

        startActivity(intent)
    }

    override fun initContent() {
        setContentView(R.layout.activity_payment)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing user sends the screen to login and stops here, before any view or currentGoods
        // is touched.
        if (DataStore.currentUser == null) {
            // 需要登录
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            return
        }
        // Keeps any existing paint flags and adds strike-through, so the original price always
        // shows crossed out.
        findViewById<TextView>(R.id.text_src_price).paintFlags = findViewById<TextView>(R.id.text_src_price).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        findViewById<TextView>(R.id.text_title).text = currentGoods.title
        // onCreate looks up views right after super.onCreate, so the content view must already be
        // set by then.
        buildPayInfoItems()

        findViewById<ListView>(R.id.list_pay_info).adapter = PayInfoAdapter()
        findViewById<ListView>(R.id.list_pay_info).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                payInfoItems[position].action?.invoke()
            }
        }

        findViewById<ListView>(R.id.list_pay_type).adapter = PayTypeAdapter()
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Runs in order: a sign request, the Alipay payment, server confirmation of pendingOrderId,
     * then UI updates on the main thread. The dialog message changes at each stage.
     */
    fun startPay(v : View) {
        progressDialog = ProgressDialog.show(this, null, getString(R.string.creating_order))

        // The order is signed for the catalog id of ReaderActivity.currentBook.
        val goodsId = ReaderActivity.currentBook.catalogId()
        PayApi.instance.requestAlipaySign(this, goodsId)
                .flatMap(object : Function<ByteArray, Observable<ApiResponse>> {
                    override fun apply(b: ByteArray): Observable<ApiResponse> {

                        return Observable.create(object : ObservableOnSubscribe<ApiResponse> {
                            override fun subscribe(it: ObservableEmitter<ApiResponse>) {

                                // The builder produces a response only when payment runs or an
                                // exception occurs. Otherwise the parsed server response is passed
                                // on unchanged.
                                val builder = ApiResponse.newBuilder()
                                var response: ApiResponse
                                try {
                                    response = ApiResponse.parseFrom(b)
                                    // A sign response whose code is not 200 skips payment and
                                    // flows unchanged to the next step.
                                    if (response.code == 200) {
                                        // Dialog changes go through runOnUiThread because this
                                        // emitter may run off the main thread.
                                        runOnUiThread { progressDialog.setMessage(getString(R.string.paying)) }
                                        val payTask = PayTask(this@PaymentActivity)
                                        val payRequest = PayRequest.parseFrom(response.data)
                                        // payV2 blocks until the Alipay flow returns, and its
                                        // result is JSON with "result" and "resultStatus" fields.
                                        val payResult = payTask.payV2(payRequest.orderInfo, true)
                                        val payResultJson = JSONObject(payResult)
                                        val alipayResult = payResultJson.getString("result")
                                        val resultStatus = payResultJson.getString("resultStatus")

                                        // Only these three statuses are treated as accepted and
                                        // moved on to server confirmation.
                                        if (resultStatus.equals("9000", true)
                                                || resultStatus.equals("8000", true)
                                                || resultStatus.equals("6004", true)
                                        ) {
                                            pendingOrderId = payRequest.orderId
                                            builder.setCode(200)
                                        } else {
                                            // Only the message is set, so the code keeps the
                                            // builder's default and fails the 200 check later.
                                            builder.setMessage(translatePayError(resultStatus, alipayResult))
                                        }
                                        response = builder.build()
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    // Parse or JSON failures become a response with code 4001 and
                                    // the exception message, so the chain still emits a value.
                                    builder.setCode(4001)
                                    builder.setMessage(e.message)
                                    response = builder.build()
                                }

                                // Exactly one response is emitted for each signed order.
                                it.onNext(response)
                            }
                        }).compose(ResultObserver.companion.createSchedulerTransformer(this@PaymentActivity))
                    }
                })
                .flatMap(object : Function<ApiResponse, Observable<ByteArray>> {
                    override fun apply(apiResponse: ApiResponse): Observable<ByteArray> {
                        // Failures are re-serialized to bytes so both branches return the same
                        // type for the final callback.
                        if (apiResponse.code != 200) {
                            return Observable.create(ObservableOnSubscribe<ByteArray> { it.onNext(apiResponse.toByteArray()) }).compose(ResultObserver.companion.createSchedulerTransformer(this@PaymentActivity))
                        }
                        runOnUiThread { progressDialog.setMessage(getString(R.string.checking_pay_result)) }
                        // Confirmation uses the order id stored on the companion a moment earlier.
                        return PayApi.instance.requestPaySuccess(this@PaymentActivity, pendingOrderId)
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiCallback() {
                    override fun onApiResponse(apiResponse: ApiResponse) {
                        // The failure text prefers the shared message for the code and falls back
                        // to the response's own message.
                        if (apiResponse.code != 200) {
                            findViewById<TextView>(R.id.text_pay_result).text = String.format(getString(R.string.pay_failed_msg),
                                    apiResponse.code,
                                    ResultObserver.companion.getRespCodeMessage(apiResponse.code)
                                            ?: apiResponse.message)
                        } else {
                            // Only StudyRes goods get post-payment handling, and that cast assumes
                            // such goods are CourseItem instances.
                            when (currentGoods.payType) {
                                Goods.PayGoodsType.StudyRes -> {
                                    val res = currentGoods as CourseItem
                                    DataStore.paidResources.add(res)
                                    val bkIntent = Intent("com.mivibex.zixibox.PaymentActivity.ACTION_PAY_SUCCESS")
                                    bkIntent.putExtra("com.mivibex.zixibox.PaymentActivity.EXTRA_RES_UNIQUE_ID", res.productId)
                                    sendBroadcast(bkIntent)
                                    findViewById<TextView>(R.id.text_pay_result).setText(R.string.pay_success)
                                    // After the local add and the broadcast of the product id,
                                    // paid resources are reloaded from the store.
                                    DataStore.loadPaidResources()

                                    // PayResultActivity reads these statics, so they must be set
                                    // before it starts.
                                    PayResultActivity.message = currentGoods.title
                                    PayResultActivity.price = goodsPrice
                                    PayResultActivity.orderId = pendingOrderId
                                    startActivity(Intent(this@PaymentActivity, PayResultActivity::class.java))
                                    finish()

                                }
                                else -> {}
                            }
                        }
                        // Reached on both the failure and success paths. After the success path
                        // the activity has already called finish.
                        progressDialog.dismiss()
                    }
                })
    }
}
