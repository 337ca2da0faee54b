/*
 * Extension helpers convert between KClass and Java Class. toWrapperClass maps a primitive class
 * to its boxed class, so the result can be used where an object type is needed.
 */
package reflection.ext

import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST")
fun <T : Any> KClass<T>.toJavaClass() = java

@Suppress("UNCHECKED_CAST")
fun <T : Any> KClass<T>.toWrapperClass() =
  this.toJavaClass().run {
    // Non-primitive classes pass through unchanged. For example, int becomes java.lang.Integer and
    // void becomes java.lang.Void.
    when {
      !isPrimitive -> this
      name == "double" -> Double::class.javaObjectType
      name == "int" -> Int::class.javaObjectType
      name == "byte" -> Byte::class.javaObjectType
      name == "char" -> Char::class.javaObjectType
      name == "long" -> Long::class.javaObjectType
      name == "void" -> Void::class.java
      name == "boolean" -> Boolean::class.javaObjectType
      name == "float" -> Float::class.javaObjectType
      name == "short" -> Short::class.javaObjectType
      else -> this
    }
  } as Class<T>

@Suppress("UNCHECKED_CAST")
fun <T : Any> Class<T>.toKClass() =
  kotlin
