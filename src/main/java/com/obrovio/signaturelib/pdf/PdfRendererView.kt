/*
 * Shows a PDF as a vertical list of rendered pages and lets the user drag and resize a signature
 * bitmap over it, then writes that bitmap as a stamp annotation into a new output file.
 * onFinishInflate must run before initWithPath or initWithFile, because it creates the
 * RecyclerView that init attaches the page adapter to. The file is loaded with PDFBox for display,
 * and the same path is reopened with iText's PdfReader and PdfStamper when signing. sign maps the
 * overlay's on-screen box, corrected for the PinchZoomRecyclerView scale and horizontal offset, to
 * a page index and to PDF coordinates whose origin is the page's bottom-left corner. The two touch
 * listeners share the delta and down fields, which are captured on ACTION_DOWN and read on
 * ACTION_MOVE.
 */
package com.obrovio.signaturelib.pdf

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obrovio.signaturelib.R
import com.itextpdf.text.BadElementException
import com.itextpdf.text.DocumentException
import com.itextpdf.text.Image
import com.itextpdf.text.Rectangle
import com.itextpdf.text.pdf.PdfAnnotation
import com.itextpdf.text.pdf.PdfAppearance
import com.itextpdf.text.pdf.PdfName
import com.itextpdf.text.pdf.PdfReader
import com.itextpdf.text.pdf.PdfStamper
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.rendering.PDFRenderer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import android.content.res.TypedArray
import kotlin.math.abs

class PdfRendererView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Getters such as totalPageCount and documentWidth read this lateinit field, so they throw if
     * called before a file has been loaded.
     */
    private lateinit var pdDocument: PDDocument
    /**
     * Guards closePdfRender, so the lateinit document is only closed after init has run.
     */
    private var pdfRendererCoreInitialised = false

    private lateinit var pdfViewAdapter: PdfViewAdapter
    private lateinit var recyclerView: RecyclerView

    /**
     * Absolute path recorded by init; the public sign reopens this file with iText, so it must
     * still exist when signing.
     */
    private var inputFilePath: String? = null
    /**
     * Empty until onFinishInflate replaces it. The scroll listener posts and removes this same
     * instance, so removeCallbacks cancels a pending hide only because it gets the same object.
     */
    private var runnable = Runnable { }
    private var showDivider = true
    private var divider: Drawable? = null

    /**
     * The signature shown in the overlay; sign dereferences it with !!, so setSignatureImage must
     * be called first. It is cleared after each signing.
     */
    private var bitmap: Bitmap? = null

    /**
     * Ratio of the longer to the shorter side of the signature bitmap, so it is at least 1; the
     * resize listener uses it to keep the aspect ratio.
     */
    private var imageProportion: Float = 0f

    /**
     * Distance between the finger and the overlay's margins at ACTION_DOWN, so a drag moves the
     * overlay without making it jump under the finger.
     */
    private var xDelta: Int = 0
    private var yDelta: Int = 0

    /**
     * Finger position and image size captured at the start of a resize gesture; each move is
     * measured from these values.
     */
    private var downX: Int = 0
    private var downY: Int = 0
    private var sourceWidth: Int = 0
    private var sourceHeight: Int = 0

    private lateinit var layoutSignature: ConstraintLayout
    private lateinit var imageSignature: ImageView
    private lateinit var imageSquareBR: ImageView
    private lateinit var pageNo: TextView


    val totalPageCount: Int
        get() = pdDocument.numberOfPages

    val signatureWidth: Int
        get() = imageSignature.layoutParams.width

    val signatureHeight: Int
        get() = imageSignature.layoutParams.height

    val pageWidth: Int
        get() = recyclerView.width

    /**
     * Height of the first visible page view; throws if the layout manager is missing or no item is
     * laid out.
     */
    val pageHeight: Int
        get() {
        val mLayoutManager = recyclerView.layoutManager as LinearLayoutManager?
            val first = mLayoutManager!!.findFirstVisibleItemPosition()
            return mLayoutManager.findViewByPosition(first)!!.height
    }

    /**
     * Measured from page 0 only, so documents with mixed page sizes report the first page's size.
     */
    val documentWidth: Float
        get() = pdDocument.getPage(0).mediaBox.width

    val documentHeight: Float
        get() = pdDocument.getPage(0).mediaBox.height


    /**
     * Runs during construction, before onFinishInflate, so showDivider and divider are already set
     * when the divider decoration is built.
     */
    init {
        getAttrs(attrs, defStyleAttr)
    }

    fun initWithPath(path: String) {
        initWithFile(File(path))
    }

    fun initWithFile(file: File) {
        init(file)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Inflated with attachToRoot false and then added by hand, so the inflated root becomes a
        // child of this view.
        val mFrameLayout =
            LayoutInflater.from(context).inflate(R.layout.pdf_rendererview, this, false)

        addView(mFrameLayout)

        pageNo = mFrameLayout.findViewById(R.id.pageNo)

        layoutSignature = mFrameLayout.findViewById(R.id.layoutSignature)
        imageSignature = mFrameLayout.findViewById(R.id.imageSignature)
        imageSquareBR = mFrameLayout.findViewById(R.id.imageSquareBR)

        layoutSignature.visibility = View.GONE

        // Looked up on this view rather than on the inflated root; the search still reaches it
        // because the root has just been added.
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(
            recyclerView.context,
            LinearLayoutManager.VERTICAL, false
        )

        recyclerView.itemAnimator = DefaultItemAnimator()

        if (showDivider) {
            val dividerItemDecoration = DividerItemDecoration(
                recyclerView.context,
                DividerItemDecoration.VERTICAL
            )
            // With no custom drawable, the decoration keeps its default divider.
            if (divider != null) {
                dividerItemDecoration.setDrawable(divider!!)
            }
            recyclerView.addItemDecoration(dividerItemDecoration)
        }

        recyclerView.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    // Page label: index 2 fully visible gives "3 of 10" for a ten-page file. When
                    // no page is fully visible, for example a zoomed page taller than the list,
                    // the first partially visible page is used instead.
                    val mLayoutManager = recyclerView.layoutManager as LinearLayoutManager?
                    var first = mLayoutManager!!.findFirstCompletelyVisibleItemPosition()
                    pageNo.visibility = View.VISIBLE

                    // At the top of the list the label also hides itself after 3 seconds.
                    if (first == 0) {
                        pageNo.postDelayed(
                            {
                                pageNo.visibility = View.GONE
                            },
                            3000
                        )
                    }

                    if (first != -1) {
                        first += 1
                        pageNo.text = "$first of $totalPageCount"
                    } else {
                        first = mLayoutManager.findFirstVisibleItemPosition()
                        if (first != -1) {
                            first += 1
                            pageNo.text = "$first of $totalPageCount"
                        }
                    }
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // The label is hidden 3 seconds after scrolling stops; any other state cancels
                    // that pending hide, so the label stays visible while the user scrolls.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        pageNo.postDelayed(
                            runnable,
                            3000
                        )
                    } else {
                        pageNo.removeCallbacks(runnable)
                    }
                }
            })
        recyclerView.addOnChildAttachStateChangeListener(ChildAttachStateListener())

        // Assigned after the scroll listener is registered; this works because the listener reads
        // the property when it fires, not when it is created.
        runnable = Runnable {
            pageNo.visibility = View.GONE
        }

        imageSignature.setOnTouchListener(moveSignatureTouchListener)

        imageSquareBR.setOnTouchListener(resizeImageTouchListener)

    }

    /**
     * Closes any document already loaded before loading the new one, so the view holds only one
     * open PDDocument at a time.
     */
    private fun init(file: File) {
        // A document shown before is closed first.
        closePdfRender()
        inputFilePath = file.absolutePath

        pdfRendererCoreInitialised = true

        pdDocument = PDDocument.load(file)

        val pdfRenderer = PDFRenderer(pdDocument)
        val pageCount = totalPageCount

        // PDF pages are rendered by PdfViewAdapter through this renderer, one list item per page.
        pdfViewAdapter = PdfViewAdapter(pdfRenderer, pageCount)
        recyclerView.adapter = pdfViewAdapter

    }

    private fun getAttrs(attrs: AttributeSet?, defStyle: Int) {
        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.PdfRendererView,
            defStyle, 0
        )
        setTypeArray(typedArray)
    }

    private fun setTypeArray(typedArray: TypedArray) {
        showDivider = typedArray.getBoolean(
            R.styleable.PdfRendererView_pdfView_showDivider, true
        )
        divider = typedArray.getDrawable(
            R.styleable.PdfRendererView_pdfView_divider
        )
        // The TypedArray is recycled as soon as both attributes are read; it must not be used
        // after this.
        typedArray.recycle()
    }

    private fun closePdfRender() {
        if (pdfRendererCoreInitialised) {
            pdDocument.close()
        }
    }

    /**
     * Returns the overlay to its hidden, top-left state after a signing so a new signature has to
     * be set before signing again.
     */
    private fun resetImageSignature() {
        bitmap = null
        val layoutParams = layoutSignature.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = 0
        layoutParams.leftMargin = 0
        layoutSignature.visibility = View.GONE
        imageSignature.setImageBitmap(null)
    }

    fun setSignatureImage(image: Bitmap) {
        this.bitmap = image
        imageSignature.setImageBitmap(image)

        val layoutParams = imageSignature.layoutParams as ConstraintLayout.LayoutParams

        // The longer side of the signature gets a third of the list width. With a width of 900, a
        // 600x200 image gets proportion 3 and is shown at 300x100; a 200x400 image gets proportion
        // 2 and is shown at 150x300. If the list has not been laid out yet, its width is 0 and so
        // is the size.
        val defaultSize: Int = recyclerView.width / 3
        if (image.width > image.height) {
            imageProportion = image.width.toFloat() / image.height
            layoutParams.width = defaultSize
            layoutParams.height = (defaultSize / imageProportion).toInt()
        } else {
            imageProportion = image.height.toFloat() / image.width
            layoutParams.height = defaultSize
            layoutParams.width = (defaultSize / imageProportion).toInt()
        }
        imageSignature.layoutParams = layoutParams

        val layoutParamsSignature =
            layoutSignature.layoutParams as ViewGroup.MarginLayoutParams
        // Each new signature starts at the top-left corner of the overlay's parent, and the
        // overlay becomes visible.
        layoutParamsSignature.topMargin = 0
        layoutParamsSignature.leftMargin = 0
        layoutSignature.visibility = View.VISIBLE
    }

    fun setSignaturePosition(x: Int, y: Int) {
        // Margins are in pixels, relative to the overlay's parent; these are the same fields the
        // drag listener changes.
        val layoutParams = layoutSignature.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.leftMargin = x
        layoutParams.topMargin = y
    }

    fun setSignatureSize(w: Int, h: Int) {
        val layoutParams = imageSignature.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.width = w
        layoutParams.height = h
    }

    fun sign(
        outputFilePath: String,
        allPages: Boolean
    ) {
        // Requires the layout's recyclerView to be a PinchZoomRecyclerView; its scale and
        // horizontal offset convert screen pixels back to unzoomed list pixels.
        val offsetX = (recyclerView as PinchZoomRecyclerView).offsetX
        val scaleFactor = (recyclerView as PinchZoomRecyclerView).scaleFactor
        // Total scrolled pixels. The page index below is derived by dividing by the first visible
        // row's height, which treats every page as that same height.
        val offset = recyclerView.computeVerticalScrollOffset()

        // X value including re-alignment caused by pinch to zoom.
        val columnWidth: Int = recyclerView.width
        val mLayoutManager = recyclerView.layoutManager as LinearLayoutManager?
        val firstItem = mLayoutManager!!.findFirstVisibleItemPosition()
        val rowHeight: Int = mLayoutManager.findViewByPosition(firstItem)!!.height
        val layoutX = layoutSignature.x + imageSignature.x
        // X is the overlay's left edge plus the image's offset inside it, scaled back to unzoomed
        // pixels and shifted by the zoom offset.
        val x: Float = layoutX / scaleFactor + offsetX

        // Y value including re-alignment caused by pinch to zoom.
        val layoutY = layoutSignature.y + imageSignature.y
        // Worked example at scale 1: scroll offset 2500 and overlay top 300 give y 2800. With rows
        // 1000 high this is page index 2 at realY 800.
        val y: Float = offset + layoutY / scaleFactor
        val currentPage = abs(y / rowHeight).toInt()
        val realY = y - (currentPage * rowHeight)
        val currentHeight = imageSignature.height / scaleFactor

        // Rescale to PDF scale and PDF start for 0 for Y at base of page
        val page = pdDocument.pages[currentPage]
        val originalPageWidth = page.mediaBox.width
        val originalPageHeight = page.mediaBox.height
        val fakeX =
            x * originalPageWidth / columnWidth.toFloat()
        // PDF Y starts at the page bottom, so the distance from the signature's lower edge to the
        // row bottom is used. In the example, a signature 100 high leaves 1000 - 900 = 100 row
        // pixels, which is 84.2 points on an 842-point page.
        val fakeY =
            (rowHeight.toFloat() - (realY + currentHeight)) * originalPageHeight / rowHeight.toFloat()
        // Width and height use the on-screen size and are divided by scaleFactor only in the call
        // below.
        val fakeWidth =
            imageSignature.width * originalPageWidth / columnWidth.toFloat()
        val fakeHeight =
            imageSignature.height * originalPageHeight / rowHeight.toFloat()
        // The PDFBox document is closed before iText reads the same file. Only init loads a new
        // one after this.
        closePdfRender()

        // Passed 1-based, because iText numbers pages from 1.
        sign(
            inputFilePath!!,
            outputFilePath,
            bitmap!!,
            currentPage + 1,
            fakeX,
            fakeY,
            fakeWidth / scaleFactor,
            fakeHeight / scaleFactor,
            allPages
        )

        resetImageSignature()

    }

    private fun sign(
        src: String,
        dest: String,
        image: Bitmap,
        page: Int,
        x: Float,
        y: Float,
        width: Float,
        height: Float,
        signAllPages: Boolean
    ) {
        val reader = PdfReader(src)
        val file = File(dest)

        // Any existing output file is removed before the stamper writes to it.
        if (file.exists()) {
            file.delete()
        }

        val stamper = PdfStamper(
            reader, FileOutputStream(file),
            '\u0000', true
        )
        // Every page gets the same rectangle, computed from the page shown on screen, and its own
        // annotation built from a fresh Image; coordinates are not adjusted for pages of other
        // sizes.
        if (signAllPages) {
            for (i in 1..reader.numberOfPages) {
                stamper.addAnnotation(
                    makeImageStamp(getImageFromBitmap(image), stamper, x, y, width, height),
                    i
                )
            }
        } else {
            stamper.addAnnotation(
                makeImageStamp(getImageFromBitmap(image), stamper, x, y, width, height),
                page
            )
        }
        // Closing the stamper writes the output, and it has to happen before the reader it uses is
        // closed.
        stamper.close()
        reader.close()
    }

    @Throws(IOException::class, BadElementException::class)
    private fun getImageFromBitmap(bitmap: Bitmap): Image {
        val stream = ByteArrayOutputStream()
        // PNG is lossless and keeps the bitmap's transparency; the quality argument has no effect
        // for this format.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        val byteArray: ByteArray = stream.toByteArray()
        return Image.getInstance(byteArray)
    }

    @Throws(DocumentException::class)
    private fun makeImageStamp(
        image: Image, stamper: PdfStamper, x: Float, y: Float, width: Float, height: Float
    ): PdfAnnotation {
        // Lower-left corner at (x, y) and upper-right corner at (x + width, y + height), in PDF
        // points.
        val rectangle: Rectangle =
            Rectangle(x, y, x + width, y + height)
        val imgStamp = PdfAnnotation.createStamp(stamper.writer, rectangle, "", "")
        image.setAbsolutePosition(0f, 0f)
        // The appearance is sized at the image's pixel dimensions and the image is drawn at its
        // origin; the annotation rectangle sets where and how large it appears on the page.
        val cb: PdfAppearance = PdfAppearance.createAppearance(stamper.writer, image.width, image.height)
        cb.addImage(image)
        // The stamp is printed with the page and marked read-only.
        imgStamp.setFlags(PdfAnnotation.FLAGS_PRINT or PdfAnnotation.FLAGS_READONLY)
        imgStamp.setAppearance(PdfName.N, cb)
        return imgStamp
    }

    // Drags the signature, keeping it inside the page list bounds.
    private val moveSignatureTouchListener = OnTouchListener { _, event ->
        val x = event.rawX.toInt()
        val y = event.rawY.toInt()
        // Cast to FrameLayout.LayoutParams, so the overlay's parent must be a FrameLayout; the
        // margins are the same ones setSignaturePosition sets.
        val layoutParams = layoutSignature.layoutParams as FrameLayout.LayoutParams
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                // Example: leftMargin 100 and finger rawX 350 give xDelta 250; moving the finger
                // to 400 then sets leftMargin to 150.
                xDelta = x - layoutParams.leftMargin
                yDelta = y - layoutParams.topMargin
            }
            MotionEvent.ACTION_UP -> {
                layoutSignature.performClick()
            }
            MotionEvent.ACTION_MOVE -> {
                val desiredX = x - xDelta
                val desiredY = y - yDelta
                // Each axis is checked on its own: a move that would cross the list edge on one
                // axis leaves that margin unchanged and still applies the other.
                if (desiredX > 0 && desiredX + layoutSignature.width < recyclerView.width) {
                    layoutParams.leftMargin = desiredX
                }
                if (desiredY > 0 && desiredY + layoutSignature.height < recyclerView.height) {
                    layoutParams.topMargin = desiredY
                }
                layoutSignature.layoutParams = layoutParams
            }
        }
        invalidate()
        // Returning true consumes every event, so this view keeps receiving the MOVE and UP events
        // of the gesture.
        true
    }

    // Resizes the signature while keeping its aspect ratio.
    private val resizeImageTouchListener = OnTouchListener { _, event ->
        val x = event.rawX.toInt()
        val y = event.rawY.toInt()
        val layoutParams = imageSignature.layoutParams as ConstraintLayout.LayoutParams
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                downX = x
                downY = y
                sourceWidth = imageSignature.width
                sourceHeight = imageSignature.height
            }
            MotionEvent.ACTION_UP -> {
                imageSignature.performClick()
            }
            MotionEvent.ACTION_MOVE -> {
                // New size is the size at ACTION_DOWN plus how far the finger has moved. Only one
                // axis follows the finger; the other is derived from imageProportion.
                var moveX = x - downX + sourceWidth
                var moveY = y - downY + sourceHeight
                // Landscape signatures follow the finger's width: source 300x100 with proportion 3
                // and a 60-pixel drag right gives 360x120. Portrait signatures follow the finger's
                // height instead.
                if (sourceWidth > sourceHeight) {
                    moveY = (moveX / imageProportion).toInt()
                } else {
                    moveX = (moveY / imageProportion).toInt()
                }
                // Sizes at or below the view's minimum width or height are ignored, so the last
                // valid size is kept.
                if (moveX > imageSignature.minimumWidth &&
                    moveY > imageSignature.minimumHeight
                ) {
                    layoutParams.width = moveX
                    layoutParams.height = moveY
                    imageSignature.layoutParams = layoutParams
                }
            }
        }
        invalidate()
        true
    }

    private class ChildAttachStateListener :
        RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewAttachedToWindow(view: View) {}
        override fun onChildViewDetachedFromWindow(view: View) {}
    }

}
