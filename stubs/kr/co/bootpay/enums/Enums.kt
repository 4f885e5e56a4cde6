/* Part of the Bootpay billing stand-in (see Bootpay.kt). */
package kr.co.bootpay.enums

enum class PG { DANAL, INICIS, KCP, NICEPAY }

enum class Method { CARD, PHONE, BANK, VBANK }
