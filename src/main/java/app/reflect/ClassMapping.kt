/*
 * Converts between Java and Kotlin class objects. toBoxedClass maps a primitive Java class to its
 * wrapper class by matching the primitive's name, and toKotlinClass returns Class.kotlin.
 */
package app.reflect

import kotlin.reflect.KClass

/**
 * 原始类型转换为其包装类型的 Class，非原始类型保持不变
 * 
 * 示例：
 *   Int::class -> java.lang.Integer
 *   Boolean::class -> java.lang.Boolean
 *   String::class -> java.lang.String（非原始类型，保持不变）
 * 
 * 使用示例：
 *   Int::class.toBoxedClass()  -> java.lang.Integer
 */
fun <T : Any> KClass<T>.toBoxedClass(): Class<T> {
    val javaClass = this.java
    if (!javaClass.isPrimitive) {
        return javaClass
    }
    // The cast to Class<T> is unchecked; "void" maps to java.lang.Void, and the else branch
    // returns the primitive class unchanged.
    val boxedClass = when (javaClass.name) {
        "boolean" -> java.lang.Boolean::class.java
        "byte" -> java.lang.Byte::class.java
        "short" -> java.lang.Short::class.java
        "int" -> java.lang.Integer::class.java
        "long" -> java.lang.Long::class.java
        "float" -> java.lang.Float::class.java
        "double" -> java.lang.Double::class.java
        "char" -> java.lang.Character::class.java
        "void" -> java.lang.Void::class.java
        else -> javaClass
    } as Class<T>

    return boxedClass
}

// 扩展方法：Class 转 KClass
fun <T : Any> Class<T>.toKotlinClass(): KClass<T> {
    return this.kotlin
}
