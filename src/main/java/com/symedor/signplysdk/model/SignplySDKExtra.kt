package com.symedor.signplysdk.model

import android.os.Parcel
import android.os.Parcelable

data class SignplySDKExtra (var viewLastPage: Boolean = false,
                            var showReject: Boolean = false,
                            var autoOpen: Boolean = false,
                            var displayName: String = "",
                            var signatureColorHex: String = "#000000",
                            var signatureThickness: Int = 5,
                            var captureSignatureSeconds: Int = 30) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Booleans go as 1/0 ints.
        parcel.writeInt(if (viewLastPage) 1 else 0)
        parcel.writeInt(if (showReject) 1 else 0)
        parcel.writeInt(if (autoOpen) 1 else 0)
        parcel.writeString(displayName)
        parcel.writeString(signatureColorHex)
        parcel.writeInt(signatureThickness)
        parcel.writeInt(captureSignatureSeconds)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SignplySDKExtra> {
            override fun createFromParcel(source: Parcel): SignplySDKExtra {
                return SignplySDKExtra(
                    source.readInt() != 0,
                    source.readInt() != 0,
                    source.readInt() != 0,
                    source.readString()!!,
                    source.readString()!!,
                    source.readInt(),
                    source.readInt()
                )
            }

            override fun newArray(size: Int): Array<SignplySDKExtra?> {
                return arrayOfNulls(size)
            }
        }
    }
}
