/*
 * Converts a KClass to its Java class and turns a primitive class into its wrapper, so Int::class
 * gives java.lang.Integer rather than int.
 */
package accountx

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST")
fun <T : Any> KClass<T>.toBoxedClass(): Class<T> {
    val c = (this as ClassBasedDeclarationContainer).jClass as Class<T>
    // Only primitive classes are mapped; any other class, arrays included, is returned unchanged.
    if (c.isPrimitive) {
        val name = c.name
        return when (name) {
            "boolean" -> Boolean::class.javaObjectType
            "byte" -> Byte::class.javaObjectType
            "char" -> Char::class.javaObjectType
            "double" -> Double::class.javaObjectType
            "float" -> Float::class.javaObjectType
            "int" -> Int::class.javaObjectType
            "long" -> Long::class.javaObjectType
            "short" -> Short::class.javaObjectType
            "void" -> Void::class.javaObjectType
            else -> c
        } as Class<T>
    }
    return c
}
