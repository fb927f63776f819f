package com.symedor.signplysdk.model

import android.os.Parcel
import android.os.Parcelable

data class SignplySDKCryptoModel (var isEncrypted: Boolean = false,
                                  var key: String? = null,
                                  var fileNameOnCacheDir: String = "") : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (isEncrypted) 1 else 0)
        parcel.writeString(key)
        parcel.writeString(fileNameOnCacheDir)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SignplySDKCryptoModel> {
            override fun createFromParcel(source: Parcel): SignplySDKCryptoModel {
                return SignplySDKCryptoModel(
                    source.readInt() != 0,
                    source.readString(),
                    source.readString()!!
                )
            }

            override fun newArray(size: Int): Array<SignplySDKCryptoModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
