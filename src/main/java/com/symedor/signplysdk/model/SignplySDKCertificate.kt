package com.symedor.signplysdk.model

import android.os.Parcel
import android.os.Parcelable

data class SignplySDKCertificate (var encKeyB64: String? = null,
                                  var signCertP12B64: String? = null,
                                  var signCertPassword: String? = null) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(encKeyB64)
        parcel.writeString(signCertP12B64)
        parcel.writeString(signCertPassword)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SignplySDKCertificate> {
            override fun createFromParcel(source: Parcel): SignplySDKCertificate {
                return SignplySDKCertificate(
                    source.readString(),
                    source.readString(),
                    source.readString()
                )
            }

            override fun newArray(size: Int): Array<SignplySDKCertificate?> {
                return arrayOfNulls(size)
            }
        }
    }
}
