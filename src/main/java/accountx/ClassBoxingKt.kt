package accountx

@Suppress("UNCHECKED_CAST")
fun <T> TypeReference<T>.toBoxedClass(): Class<T> {
    val c = (this as ClassProvider).jClass() as Class<T>
    if (c.isPrimitive) {
        val name = c.name
        return when (name) {
            "boolean" -> java.lang.Boolean::class.java
            "byte" -> java.lang.Byte::class.java
            "char" -> java.lang.Character::class.java
            "double" -> java.lang.Double::class.java
            "float" -> java.lang.Float::class.java
            "int" -> java.lang.Integer::class.java
            "long" -> java.lang.Long::class.java
            "short" -> java.lang.Short::class.java
            "void" -> java.lang.Void::class.java
            else -> c
        } as Class<T>
    }
    return c
}
