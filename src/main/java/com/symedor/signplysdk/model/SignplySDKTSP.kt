/*
 * Holds a nullable activation flag named tspActivate and three nullable strings: tspURL, tspUser
 * and tspPasswordB64. It parcels them in declaration order for SignplySDKParams, which embeds this
 * model inline. CREATOR reads the flag with readValue and the strings with readString, so every
 * field that was null comes back null.
 */
package com.symedor.signplysdk.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The defaults set the flag to false and the three strings to null, so a no-argument instance
 * parcels and reads back without error.
 */
data class SignplySDKTSP (var tspActivate: Boolean? = false,
                          var tspURL: String? = null,
                          var tspUser: String? = null,
                          var tspPasswordB64: String? = null) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue keeps a null tspActivate null.
        parcel.writeValue(tspActivate)
        parcel.writeString(tspURL)
        parcel.writeString(tspUser)
        parcel.writeString(tspPasswordB64)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SignplySDKTSP> {
            override fun createFromParcel(source: Parcel): SignplySDKTSP {
                return SignplySDKTSP(
                    source.readValue(Boolean::class.java.classLoader) as Boolean?,
                    source.readString(),
                    source.readString(),
                    source.readString()
                )
            }

            override fun newArray(size: Int): Array<SignplySDKTSP?> {
                return arrayOfNulls(size)
            }
        }
    }
}
