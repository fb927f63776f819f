/*
 * Carries a widget's box on a page (x, y, width, height) and the text lines shown in it, so it can
 * pass through a Parcel. writeToParcel and CREATOR must keep one field order: text count, each
 * text entry, then page, x, y, width and height.
 */
package com.symedor.signplypscsdk.model

import android.os.Parcel
import android.os.Parcelable

data class PSCWidget (var customText: List<PSCWidgetCustomText> = emptyList(),
                      var page: Int,
                      var x: Int,
                      var y: Int,
                      var width: Int,
                      var height: Int
) :  Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(customText.size)
        // Entries go inline with no type marker, so the reader must decode them with
        // PSCWidgetCustomText.CREATOR.
        customText.forEach { it.writeToParcel(parcel, 0) }
        parcel.writeInt(page)
        parcel.writeInt(x)
        parcel.writeInt(y)
        parcel.writeInt(width)
        parcel.writeInt(height)
    }


    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PSCWidget> {
            override fun createFromParcel(source: Parcel): PSCWidget {
                return PSCWidget(
                    ArrayList<PSCWidgetCustomText>().apply {
                        // The count comes first: with 2, two text entries are read, then the next
                        // five ints fill page, x, y, width and height in argument order.
                        repeat(source.readInt()) {add(PSCWidgetCustomText.CREATOR.createFromParcel(source))}
                    },
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt()
                )
            }

            override fun newArray(size: Int): Array<PSCWidget?> {
                return arrayOfNulls(size)
            }

        }
    }
}
