package accountx

import android.text.TextUtils
import android.webkit.MimeTypeMap
import java.io.Closeable
import java.io.File
import java.util.Locale
import java.util.regex.Pattern

object HttpUtils {

    private val escapePattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))")

    // 系统的http.agent，转义后使用；没有时用默认值
    val userAgent: String by lazy {
        val agent = System.getProperty("http.agent")
        if (agent != null) {
            escapeUnicode(agent)
        } else {
            "sysatro"
        }
    }

    //文件的MimeType
    fun getFileMimeType(file: File): String {
        var filename: String?
        if (file.exists() && !file.isDirectory) {
            filename = file.name
        } else {
            filename = null
        }
        return getMimeType(filename)
    }

    fun escapeUnicode(value: String): String {
        val b = StringBuilder()
        for (i in 0 until value.length) {
            val c = value[i]
            if (c.code <= 31 && c != '\t' || c.code >= 127) {
                val hex = String.format("\\u%04x", c.code)
                b.append(hex)
            } else {
                b.append(c)
            }
        }
        return b.toString()
    }

    fun closeQuietly(closeable: Closeable?) {
        if (closeable != null) {
            try {
                // Any Throwable from close is swallowed, so callers get no signal that closing
                // failed.
                closeable.close()
            } catch (ignored: Throwable) {
            }

        }
    }

    /**
     * 获取扩展名
     */
    fun getExtension(filename: String?): String? {
        if (filename.isNullOrEmpty() || filename.startsWith(".")) {
            return null
        }
        // The last dot is used, so "head.v2.png" gives "png". Names starting with a dot give
        // null.
        val index = filename.lastIndexOf(".")
        if (index == -1) {
            return null
        }
        return filename.substring(index + 1).lowercase(Locale.US)
    }

    fun getMimeType(filename: String?): String {
        var type: String? = null
        val extension = getExtension(filename)
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            if (type == null) {
                if (extension.lowercase() == "webp") {
                    type = "image/webp"
                }
            }
        } else {
            return "file/*"
        }
        return if (type.isNullOrEmpty()) "file/*" else type
    }

    /**
     * 解析Range起始。
     */
    fun parseRangeStart(range: String?): Long {
        if (TextUtils.isEmpty(range)) {
            return 0
        }
        if (!range!!.startsWith("bytes=")) {
            return 0
        }
        // Drops the 6-character "bytes=" prefix, so "bytes=500-999" leaves "500-999".
        val sub = range.substring(6)
        val ranges = sub.split("-").toTypedArray()
        val lastIndex = ranges.indexOfLast { it.isNotEmpty() }
        // A header like "bytes=-" splits into only empty parts and returns 0.
        if (lastIndex == -1) {
            return 0
        }
        return try {
            // Only the first part is read, so "bytes=500-999" gives 500; for a suffix range like
            // "bytes=-500" the first part is empty, toLong throws, and 0 is returned.
            ranges[0].toLong()
        } catch (e: Exception) {
            0
        }
    }
}
