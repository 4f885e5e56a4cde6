/* Part of the Bootpay billing stand-in (see Bootpay.kt). */
package kr.co.bootpay

interface ConfirmListener { fun onConfirm(message: String?) }

interface DoneListener { fun onDone(message: String?) }

interface ReadyListener { fun onReady(message: String?) }

interface CancelListener { fun onCancel(message: String?) }

interface ErrorListener { fun onError(message: String?) }

interface CloseListener { fun onClose(message: String?) }
