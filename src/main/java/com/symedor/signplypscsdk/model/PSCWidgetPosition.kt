/*
 * Ties a widget to the id of its document, so both pass through one Parcel: the id string first,
 * then the widget's own fields inline.
 */
package com.symedor.signplypscsdk.model

import android.os.Parcel
import android.os.Parcelable

data class PSCWidgetPosition (var documentId: String,
                              var widget: PSCWidget) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(documentId)
        // This is written inline rather than as a Parcelable with a class name, so
        // createFromParcel must call PSCWidget.CREATOR right after reading the id.
        widget.writeToParcel(parcel, 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PSCWidgetPosition> {
            override fun createFromParcel(source: Parcel): PSCWidgetPosition {
                return PSCWidgetPosition(
                    source.readString()!!,
                    PSCWidget.CREATOR.createFromParcel(source)
                )
            }

            override fun newArray(size: Int): Array<PSCWidgetPosition?> {
                return arrayOfNulls(size)
            }
        }
    }
}
