/*
 * Gathers one request: licenseB64, the document as a Uri or as Base64 text, the signed file name,
 * a nullable flag and six nested option models. It flattens all of this into one Parcel.
 * writeToParcel writes the scalar fields first and then each nested model in a fixed order.
 * CREATOR reads them back through each model's own CREATOR in that order, so the two sequences
 * must always change together. normalize can run before sending to replace unusable widget and
 * extra values.
 */
package com.symedor.signplysdk.model

import android.graphics.Color
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

// Travels to SignplySDKLauncher as the Intent extra "signplySDKParams".
data class SignplySDKParams (var licenseB64: String,
                             var uri: Uri?,
                             var documentB64: String?,
                             var saveDocumentSignedName: String,
                             var isPrivate: Boolean?,
                             var widget: SignplySDKWidget,
                             var tsp: SignplySDKTSP,
                             var header: SignplySDKHeader,
                             var extra: SignplySDKExtra,
                             var certificate: SignplySDKCertificate,
                             var crypto: SignplySDKCryptoModel
) : Parcelable {

    /**
     * Puts back the constructor defaults of the nested models for values left unset or out of
     * range, and the default signed file name for a blank one. Nothing else is changed.
     */
    fun normalize() {
        // A fresh default instance supplies the fallback values. For example, a widget with width
        // 0, fixedPage 0 and ratio -1 ends up with width 200, page 1 and ratio 2f. The nested
        // objects are changed in place, so the caller's own widget and extra objects see these
        // changes.
        val defaultWidget = SignplySDKWidget()
        if (widget.widgetManualRatio <= 0f) widget.widgetManualRatio = defaultWidget.widgetManualRatio
        if (widget.widgetWidth <= 0) widget.widgetWidth = defaultWidget.widgetWidth
        if (widget.widgetHeight <= 0) widget.widgetHeight = defaultWidget.widgetHeight
        if (widget.widgetFixedPage < 1) widget.widgetFixedPage = defaultWidget.widgetFixedPage
        if (widget.widgetCustomText == null) widget.widgetCustomText = defaultWidget.widgetCustomText
        if (widget.requestWidgetCustomText == null) widget.requestWidgetCustomText = defaultWidget.requestWidgetCustomText

        val defaultExtra = SignplySDKExtra()
        if (extra.signatureThickness <= 0) extra.signatureThickness = defaultExtra.signatureThickness
        if (extra.captureSignatureSeconds <= 0) extra.captureSignatureSeconds = defaultExtra.captureSignatureSeconds
        // The colour check parses the value and discards the result. For example, "#FF0000" is
        // kept, while an empty or malformed string is replaced by the Extra default.
        if (!isColor(extra.signatureColorHex)) extra.signatureColorHex = defaultExtra.signatureColorHex

        // A blank name, including one made only of spaces, becomes DEFAULT_SIGNED_NAME.
        if (saveDocumentSignedName.isBlank()) saveDocumentSignedName = DEFAULT_SIGNED_NAME
    }

    // parseColor throws IllegalArgumentException for unknown values and
    // StringIndexOutOfBoundsException for an empty string.
    private fun isColor(hex: String): Boolean {
        return try {
            Color.parseColor(hex)
            true
        } catch (e: IllegalArgumentException) {
            false
        } catch (e: IndexOutOfBoundsException) {
            false
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // licenseB64 is non-null, so createFromParcel reads it back with !!.
        parcel.writeString(licenseB64)
        // 1/0 flag before the uri, so a null uri reads back as null.
        val u = uri
        if (u == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            Uri.writeToParcel(parcel, u)
        }
        parcel.writeString(documentB64)
        parcel.writeString(saveDocumentSignedName)
        // writeValue writes a type tag in front of the value, so a null isPrivate comes back as
        // null and not as false.
        parcel.writeValue(isPrivate)
        // Nested models are written inline and read back with their CREATORs in the same order.
        widget.writeToParcel(parcel, 0)
        tsp.writeToParcel(parcel, 0)
        header.writeToParcel(parcel, 0)
        extra.writeToParcel(parcel, 0)
        certificate.writeToParcel(parcel, 0)
        crypto.writeToParcel(parcel, 0)
    }

    companion object {
        /**
         * The fallback used by normalize when saveDocumentSignedName is blank.
         */
        private const val DEFAULT_SIGNED_NAME = "documento_firmado.pdf"

        @JvmField
        val CREATOR = object : Parcelable.Creator<SignplySDKParams> {
            // Each argument consumes exactly what writeToParcel wrote at that position. The uri is
            // read only when its flag is non-zero, and any change to the write order shifts every
            // later read.
            override fun createFromParcel(source: Parcel): SignplySDKParams {
                return SignplySDKParams(
                    source.readString()!!,
                    if (source.readInt() != 0) Uri.CREATOR.createFromParcel(source) else null,
                    source.readString(),
                    source.readString()!!,
                    source.readValue(Boolean::class.java.classLoader) as Boolean?,
                    SignplySDKWidget.CREATOR.createFromParcel(source),
                    SignplySDKTSP.CREATOR.createFromParcel(source),
                    SignplySDKHeader.CREATOR.createFromParcel(source),
                    SignplySDKExtra.CREATOR.createFromParcel(source),
                    SignplySDKCertificate.CREATOR.createFromParcel(source),
                    SignplySDKCryptoModel.CREATOR.createFromParcel(source)
                )
            }

            override fun newArray(size: Int): Array<SignplySDKParams?> {
                return arrayOfNulls(size)
            }
        }
    }
}
