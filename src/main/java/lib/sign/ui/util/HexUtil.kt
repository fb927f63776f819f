/*
 * Encodes bytes as hexadecimal text using one shared digit table.
 */
package lib.sign.ui.util

object HexUtil {
    val hexChars = "0123456789abcdef".toCharArray()

    // Two lowercase hex digits per byte.
    fun toHex(bytes: ByteArray): String {
        val result = StringBuilder(bytes.size * 2)
        for (byte in bytes) {
            // Masking turns -1 into 255, which gives "ff". Without the mask, ushr 4 on a negative
            // Int would index past hexChars.
            val value = byte.toInt() and 0xFF
            result.append(hexChars[value ushr 4]).append(hexChars[value and 0x0F])
        }
        return result.toString()
    }
}
