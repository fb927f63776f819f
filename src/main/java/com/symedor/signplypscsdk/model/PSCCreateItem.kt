package com.symedor.signplypscsdk.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The document set that SignplySDKPSCLauncher returns to its caller as the extra "pscCreateItem".
 */
data class PSCCreateItem (var senderName: String,
                          var senderMail: String,
                          var documentSetName: String,
                          var expirationDaysTimeout: Int,
                          var reminderDays: Int,
                          var signatureOrder: Int,
                          var recipients: MutableList<PSCRecipient>,
                          var documentIds: MutableList<String>
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The order must match the reads in createFromParcel; recipients go inline after their count.
        parcel.writeString(senderName)
        parcel.writeString(senderMail)
        parcel.writeString(documentSetName)
        parcel.writeInt(expirationDaysTimeout)
        parcel.writeInt(reminderDays)
        parcel.writeInt(signatureOrder)
        parcel.writeInt(recipients.size)
        recipients.forEach { it.writeToParcel(parcel, 0) }
        parcel.writeStringList(documentIds)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PSCCreateItem> {
            override fun createFromParcel(source: Parcel): PSCCreateItem {
                return PSCCreateItem(
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    ArrayList<PSCRecipient>().apply {
                        repeat(source.readInt()) { add(PSCRecipient.CREATOR.createFromParcel(source)) }
                    },
                    ArrayList<String>().apply { source.readStringList(this) }
                )
            }

            override fun newArray(size: Int): Array<PSCCreateItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
