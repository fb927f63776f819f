/*
 * Pairs a non-null text with a font size and parcels both, text first. SignplySDKWidget writes a
 * counted list of these inline and reads each one back through this CREATOR.
 */
package com.symedor.signplysdk.model

import android.os.Parcel
import android.os.Parcelable

data class SignplySDKWidgetCustomText (var text: String,
                                       var fontSize: Int = 8) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * CREATOR reads these back in the same order: the string first, then the int.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeInt(fontSize)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SignplySDKWidgetCustomText> {
            override fun createFromParcel(source: Parcel): SignplySDKWidgetCustomText {
                // text is never null, writeToParcel always writes it.
                return SignplySDKWidgetCustomText(
                    source.readString()!!,
                    source.readInt()
                )
            }

            override fun newArray(size: Int): Array<SignplySDKWidgetCustomText?> {
                return arrayOfNulls(size)
            }
        }
    }
}
