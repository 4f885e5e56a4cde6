/*
 * Stand-in for the Bootpay billing SDK, which can't be had here. It keeps the payment that the
 * builder sets up and answers unpaid: show() reports ready, then a cancel, then close, and never
 * confirm or done. Only a test's own call of confirmForTest() asks for confirmation, after which
 * Bootpay.confirm(message) reports done.
 */
package kr.co.bootpay

import android.app.FragmentManager
import kr.co.bootpay.enums.Method
import kr.co.bootpay.enums.PG

class Bootpay private constructor() {
    var applicationId: String? = null; private set
    var pg: PG? = null; private set
    var userPhone: String? = null; private set
    var method: Method? = null; private set
    var name: String? = null; private set
    var orderId: String? = null; private set
    var price = 0; private set
    val items = ArrayList<List<Any>>()

    private var confirmListener: ConfirmListener? = null
    private var doneListener: DoneListener? = null
    private var readyListener: ReadyListener? = null
    private var cancelListener: CancelListener? = null
    private var errorListener: ErrorListener? = null
    private var closeListener: CloseListener? = null

    fun setApplicationId(id: String) = apply { applicationId = id }
    fun setPG(pg: PG) = apply { this.pg = pg }
    fun setUserPhone(phone: String) = apply { userPhone = phone }
    fun setMethod(method: Method) = apply { this.method = method }
    fun setName(name: String) = apply { this.name = name }
    fun setOrderId(id: String) = apply { orderId = id }
    fun setPrice(price: Int) = apply { this.price = price }
    fun addItem(name: String, qty: Int, code: String, price: Int, vararg categories: String) =
        apply { items.add(listOf(name, qty, code, price, *categories)) }

    fun onConfirm(l: ConfirmListener) = apply { confirmListener = l }
    fun onDone(l: DoneListener) = apply { doneListener = l }
    fun onReady(l: ReadyListener) = apply { readyListener = l }
    fun onCancel(l: CancelListener) = apply { cancelListener = l }
    fun onError(l: ErrorListener) = apply { errorListener = l }
    fun onClose(l: CloseListener) = apply { closeListener = l }

    private fun message(action: String) = """{"action":"$action","order_id":"$orderId","price":$price}"""

    fun show() {
        current = this
        readyListener?.onReady(message("BootpayReady"))
        cancelListener?.onCancel(message("BootpayCancel"))
        closeListener?.onClose(message("BootpayClose"))
    }

    /** For tests only: asks the app to confirm this payment, as a paid one would. */
    fun confirmForTest() {
        current = this
        confirmListener?.onConfirm(message("BootpayConfirm"))
    }

    companion object {
        /** The payment shown last. */
        @JvmStatic
        var current: Bootpay? = null
            private set

        @JvmStatic
        fun init(fragmentManager: FragmentManager) = Bootpay()

        @JvmStatic
        fun confirm(message: String?) {
            val payment = current ?: return
            current = null
            payment.doneListener?.onDone(message?.replace("BootpayConfirm", "BootpayDone"))
        }
    }
}
