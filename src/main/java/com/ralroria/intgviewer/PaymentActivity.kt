/*
 * Opens a Bootpay phone-payment dialog as soon as the screen is created, with the order details
 * and item lines fixed in code. Each payment lifecycle event (confirm, done, ready, cancel, error,
 * close) has a listener that logs its message. Confirm is the only event that acts: it approves
 * the payment through Bootpay.confirm.
 */
package com.ralroria.intgviewer

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import kr.co.bootpay.Bootpay
import kr.co.bootpay.CancelListener
import kr.co.bootpay.CloseListener
import kr.co.bootpay.ConfirmListener
import kr.co.bootpay.DoneListener
import kr.co.bootpay.ErrorListener
import kr.co.bootpay.ReadyListener
import kr.co.bootpay.enums.Method
import kr.co.bootpay.enums.PG

class PaymentActivity :  AppCompatActivity() {
  /**
   * Gates approval in onConfirm; with a value of 5 the check 0 < stuck passes, so every confirm
   * request is approved.
   */
  val stuck: Int = 5
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_payment)
    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    // The builder is configured with the legacy fragment manager, and show() at the end of the
    // chain presents the payment dialog from onCreate.
    Bootpay.init(getFragmentManager())
      .setApplicationId("YOUR_BOOTPAY_APPLICATION_ID") // 해당 프로젝트(안드로이드)의 application id 값
      .setPG(PG.DANAL) // 결제할 PG 사
      .setUserPhone("010-1234-5678") // 구매자 전화번호
      .setMethod(Method.PHONE) // 결제수단
      .setName("맥북프로임다") // 결제할 상품명
      .setOrderId("1234") // 결제 고유번호
      .setPrice(1000) // 결제할 금액
      .addItem("마우스", 1, "ITEM_CODE_MOUSE", 100) // 주문정보에 담길 상품정보
      .addItem("키보드", 1, "ITEM_CODE_KEYBOARD", 200, "패션", "여성상의", "블라우스")
      .onConfirm(object : ConfirmListener {
        override fun onConfirm(message: String?) {
          // Bootpay.confirm receives the same message delivered to this callback.
          if (0 < stuck) Bootpay.confirm(message)
          Log.d("confirm", message)
        }
      })
      .onDone(object : DoneListener {
        override fun onDone(message: String?) {
          Log.d("done", message)
        }
      })
      .onReady(object : ReadyListener {
        override fun onReady(message: String?) {
          Log.d("ready", message)
        }
      })
      .onCancel(object : CancelListener {
        override fun onCancel(message: String?) {
          Log.d("cancel", message)
        }
      })
      .onError(object : ErrorListener {
        override fun onError(message: String?) {
          Log.d("error", message)
        }
      })
      .onClose(object : CloseListener {
        override fun onClose(message: String?) {
          // Logs the fixed text "close" instead of the received message.
          Log.d("close", "close")
        }
      })
      .show()
  }

}
