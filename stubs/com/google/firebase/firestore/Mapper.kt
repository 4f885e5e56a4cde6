/*
 * Part of the Cloud Firestore stand-in: turns an object's bean properties into a document's fields
 * and builds an object of a class with a no-argument constructor from them. Maps come back as
 * HashMap, lists as ArrayList, numbers as the property's type.
 */
package com.google.firebase.firestore

import java.lang.reflect.Method

internal object Mapper {

    fun toMap(obj: Any): Map<String, Any?> {
        if (obj is Map<*, *>) return obj.entries.associate { (k, v) -> k as String to copy(v) }
        // Only get-prefixed no-argument methods become fields, so boolean isX getters and public
        // fields are left out, unlike Firestore's own mapper, which reads both.
        return obj.javaClass.methods
            .filter { it.parameterCount == 0 && it.name != "getClass" && propertyName(it, "get") != null }
            .associate { propertyName(it, "get")!! to copy(it.invoke(obj)) }
    }

    fun <T> toObject(data: Map<String, Any?>, valueType: Class<T>): T {
        val obj = valueType.getDeclaredConstructor().newInstance()
        for (setter in valueType.methods.filter { it.parameterCount == 1 }) {
            val name = propertyName(setter, "set") ?: continue
            if (!data.containsKey(name)) continue
            setter.invoke(obj, convert(data[name], setter.parameterTypes[0], name))
        }
        return obj
    }

    private fun propertyName(method: Method, prefix: String): String? {
        val rest = method.name.removePrefix(prefix)
        if (rest == method.name || rest.isEmpty() || !rest[0].isUpperCase()) return null
        return rest[0].lowercaseChar() + rest.substring(1)
    }

    private fun copy(value: Any?): Any? = when (value) {
        is Map<*, *> -> HashMap(value.entries.associate { (k, v) -> k to copy(v) })
        is List<*> -> ArrayList(value.map { copy(it) })
        else -> value
    }

    private fun convert(value: Any?, type: Class<*>, name: String): Any? = when {
        value == null -> null
        value is Number && (type == Int::class.java || type == Integer::class.java) -> value.toInt()
        value is Number && (type == Long::class.java || type == java.lang.Long::class.java) -> value.toLong()
        value is Number && (type == Double::class.java || type == java.lang.Double::class.java) -> value.toDouble()
        type.isInstance(value) -> copy(value)
        else -> throw RuntimeException("Could not deserialize field $name: ${value.javaClass.name} is not ${type.name}")
    }
}
