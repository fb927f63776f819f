/*
 * Describes where and how the signature widget is placed: its type, size, a manual ratio,
 * fixed-page coordinates, float offsets and a list of custom text lines. It flattens all of this
 * into a Parcel. The type is written as its enum ordinal and the custom-text list is written as a
 * count followed by entries. CREATOR rebuilds the model with reads that mirror the writes one for
 * one. SignplySDKParams.normalize resets non-positive sizes, a page below 1 and null list or flag
 * fields to this class's constructor defaults.
 */
package com.symedor.signplysdk.model

import android.os.Parcel
import android.os.Parcelable

/**
 * These defaults are also the fallbacks that SignplySDKParams.normalize applies: ratio 2f, width
 * 200, height 100, page 1, an empty list and false.
 */
data class SignplySDKWidget (var widgetType: SignplySDKWidgetType = SignplySDKWidgetType.manual,
                             var widgetFloatText: String? = null,
                             var widgetFieldFieldname: String? = null,
                             var widgetManualRatio: Float = 2f,
                             var widgetWidth: Int = 200,
                             var widgetHeight: Int = 100,
                             var widgetFloatGapX: Int = 0,
                             var widgetFloatGapY: Int = 0,
                             var widgetFixedPage: Int = 1,
                             var widgetFixedX: Int = 0,
                             var widgetFixedY: Int = 0,
                             // Mutable by default, Java callers add entries to it.
                             var widgetCustomText: List<SignplySDKWidgetCustomText>? = ArrayList(),
                             var requestWidgetCustomText: Boolean? = false
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The ordinal of manual is 0 and float is 3. On read, an int outside 0..3 makes
        // values()[...] throw ArrayIndexOutOfBoundsException.
        parcel.writeInt(widgetType.ordinal)
        parcel.writeString(widgetFloatText)
        parcel.writeString(widgetFieldFieldname)
        parcel.writeFloat(widgetManualRatio)
        parcel.writeInt(widgetWidth)
        parcel.writeInt(widgetHeight)
        parcel.writeInt(widgetFloatGapX)
        parcel.writeInt(widgetFloatGapY)
        parcel.writeInt(widgetFixedPage)
        parcel.writeInt(widgetFixedX)
        parcel.writeInt(widgetFixedY)
        // -1 marks a null list; otherwise the count, then each entry inline.
        val texts = widgetCustomText
        // For example, a two-entry list writes 2 and then the text and fontSize of each entry. An
        // empty list writes 0 and reads back as an empty ArrayList, not as null.
        if (texts == null) {
            parcel.writeInt(-1)
        } else {
            parcel.writeInt(texts.size)
            texts.forEach { it.writeToParcel(parcel, 0) }
        }
        // Written last through writeValue, so a null requestWidgetCustomText stays null after
        // reading.
        parcel.writeValue(requestWidgetCustomText)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SignplySDKWidget> {
            override fun createFromParcel(source: Parcel): SignplySDKWidget {
                // Reads follow the write order in writeToParcel.
                return SignplySDKWidget(
                    SignplySDKWidgetType.values()[source.readInt()],
                    source.readString(),
                    source.readString(),
                    source.readFloat(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt().let { count ->
                        if (count < 0) null else ArrayList<SignplySDKWidgetCustomText>().apply {
                            // Each entry is read with the CustomText CREATOR, which consumes one
                            // string and one int per entry, in list order.
                            repeat(count) { add(SignplySDKWidgetCustomText.CREATOR.createFromParcel(source)) }
                        }
                    },
                    source.readValue(Boolean::class.java.classLoader) as Boolean?
                )
            }

            override fun newArray(size: Int): Array<SignplySDKWidget?> {
                return arrayOfNulls(size)
            }
        }
    }
}
