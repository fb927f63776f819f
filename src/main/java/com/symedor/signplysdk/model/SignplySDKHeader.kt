/*
 * Holds four plain text fields and flattens them into an Android Parcel so the object can travel
 * inside an Intent. writeToParcel writes the strings in declaration order and CREATOR reads them
 * back in that same order. SignplySDKParams writes this model inline inside its own parcel.
 */
package com.symedor.signplysdk.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Every field defaults to an empty string, so a header built with no arguments still parcels four
 * non-null strings and reads back without failing.
 */
data class SignplySDKHeader (var author: String = "",
                             var contact: String = "",
                             var location: String = "",
                             var reason: String = "") : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * This order is the parcel layout, and createFromParcel must read it in the same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(author)
        parcel.writeString(contact)
        parcel.writeString(location)
        parcel.writeString(reason)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SignplySDKHeader> {
            override fun createFromParcel(source: Parcel): SignplySDKHeader {
                // All four are non-null Strings, always written by writeToParcel.
                return SignplySDKHeader(
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!
                )
            }

            override fun newArray(size: Int): Array<SignplySDKHeader?> {
                return arrayOfNulls(size)
            }
        }
    }
}
