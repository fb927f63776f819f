/*
 * Holds a line of text with its font size, 8 when not given, so it can pass through a Parcel as
 * the string followed by the int. CREATOR reads them back in that same order.
 */
package com.symedor.signplypscsdk.model

import android.os.Parcel
import android.os.Parcelable

data class PSCWidgetCustomText (var text: String,
                                var fontSize: Int = 8): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeInt(fontSize)
    }


    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PSCWidgetCustomText> {
            override fun createFromParcel(source: Parcel): PSCWidgetCustomText {
                // The non-null assertion throws if the parcel holds a null string here.
                return PSCWidgetCustomText(
                    source.readString()!!,
                    source.readInt()
                )
            }

            override fun newArray(size: Int): Array<PSCWidgetCustomText?> {
                return arrayOfNulls(size)
            }

        }
    }
}
