/*
 * Holds an XML resource parser and accumulates the changing-configuration flags of attributes read
 * through it. getFloatAttribute reads a float only when the element declares the named attribute,
 * and in either case ORs the TypedArray's flags into config. equals and hashCode compare xmlParser
 * and config only, leaving pathBuffer out.
 */
package app.vector

import android.content.res.TypedArray
import android.content.res.XmlResourceParser
import file.cache.PathBuffer
import res.ParserAttributes

class AndroidVectorParser(val xmlParser: XmlResourceParser) {

    var config: Int = 0

    /**
     * The path buffer's data array starts with room for 64 floats.
     */
    val pathBuffer = PathBuffer(11, false).apply {
        data = FloatArray(64)
    }

    inline fun TypedArray.getFloatAttribute(name: String, index: Int, defaultValue: Float):
            Float {
        val value = when (ParserAttributes.hasAttribute(xmlParser, name)) {
            true -> getFloat(index, defaultValue)
            else -> defaultValue
        }

        addChangingConfigurations(changingConfigurations)

        return value
    }

    fun addChangingConfigurations(changingConfigurations: Int) {
        config = config or changingConfigurations
    }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true

            other is AndroidVectorParser -> (
                xmlParser == other.xmlParser &&
                    config == other.config
            )

            else -> false
        }
    }

    override fun hashCode(): Int {
        var result = xmlParser.hashCode()
        // For example, a parser hash of 2 and a config of 5 give 2 * 31 + 5 = 67.
        result = result * 31 + config.hashCode()
        return result
    }

    override fun toString(): String {
        return "AndroidVectorParser(" +
            "xmlParser=$xmlParser, " +
            "config=$config" +
            ")"
    }
}
