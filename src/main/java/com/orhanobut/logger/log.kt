package com.orhanobut.logger

/**
 * The app's logging object over Logger. Nothing is printed until set() names the tag and turns
 * logging on.
 */
object log {
    fun set(tag: String, isLoggable: Boolean) {
        Logger.clearLogAdapters()
        Logger.addLogAdapter(object : AndroidLogAdapter(PrettyFormatStrategy.newBuilder().tag(tag).build()) {
            override fun isLoggable(priority: Int, tag: String?) = isLoggable
        })
    }

    fun e(msg: String?) = Logger.e(msg.toString())

    fun e(tag: String, msg: String?) = Logger.t(tag).e(msg.toString())

    fun d(any: Any?) = Logger.d(any)

    fun i(msg: String?) = Logger.i(msg.toString())
}
