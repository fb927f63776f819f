package com.symedor.signplypscsdk.model

import android.os.Parcel
import android.os.Parcelable

data class PSCRecipient (var id: String,
                         var name: String,
                         var email: String,
                         var phone: String?,
                         var language: String?,
                         var actionType: Int,
                         var widgets: List<PSCWidgetPosition>
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The order must match the reads in createFromParcel; widgets go inline after their count.
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(email)
        parcel.writeString(phone)
        parcel.writeString(language)
        parcel.writeInt(actionType)
        parcel.writeInt(widgets.size)
        widgets.forEach { it.writeToParcel(parcel, 0) }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PSCRecipient> {
            override fun createFromParcel(source: Parcel): PSCRecipient {
                return PSCRecipient(
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString(),
                    source.readString(),
                    source.readInt(),
                    ArrayList<PSCWidgetPosition>().apply {
                        repeat(source.readInt()) { add(PSCWidgetPosition.CREATOR.createFromParcel(source)) }
                    }
                )
            }

            override fun newArray(size: Int): Array<PSCRecipient?> {
                return arrayOfNulls(size)
            }
        }
    }
}
