/*
 * Shows each page of a PDF document as an image row in a RecyclerView. The adapter reports
 * pageCount rows. Each bind starts a background thread that renders the page through the shared
 * PDFRenderer at scale 3 in RGB. It then posts back to the row's UI thread to size the row to the
 * page's aspect ratio, set the bitmap and fade it in. All renders are serialized by locking on the
 * renderer object.
 */
package com.obrovio.signaturelib.pdf

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.obrovio.signaturelib.R
import com.tom_roush.pdfbox.rendering.ImageType
import com.tom_roush.pdfbox.rendering.PDFRenderer

class PdfViewAdapter(private val renderer: PDFRenderer, private val pageCount: Int) :
    RecyclerView.Adapter<PdfViewAdapter.PdfPageViewHolder>() {

    inner class PdfPageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {
            // A new thread is started on every bind and nothing stops it when the holder is
            // recycled, so the posted block below rechecks the position before touching the view.
            Thread {
                val ivPdfPage = itemView as ImageView

                // One document is rendered by one thread at a time.
                val bitmap = synchronized(renderer) { renderer.renderImage(position, 3f, ImageType.RGB) }
                // A null render leaves the row showing whatever image and height it had before.
                if (bitmap != null) {
                    ivPdfPage.post {
                        // A holder rebound to another page meanwhile waits for that page instead.
                        if (layoutPosition != position) return@post
                        val params = itemView.getLayoutParams()
                        // The height keeps the page's aspect ratio at the view's current width;
                        // e.g. a 300x600 bitmap has ratio 0.5, so a 540-pixel-wide view gets
                        // height 1080.
                        params.height =
                            (ivPdfPage.width.toFloat() / (bitmap.width.toFloat() / bitmap.height.toFloat())).toInt()
                        itemView.setLayoutParams(params)

                        ivPdfPage.setImageBitmap(bitmap)

                        val animation = AlphaAnimation(0.0f, 1.0f)
                        animation.interpolator = LinearInterpolator()
                        animation.setDuration(300)

                        ivPdfPage.animation = animation
                    }
                }
            }.start()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PdfPageViewHolder {
        return PdfPageViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.list_item_pdf_page,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: PdfPageViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        return pageCount
    }
}
