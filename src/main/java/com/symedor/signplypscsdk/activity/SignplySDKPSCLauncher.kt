/*
 * Builds a PSCCreateItem for a PDF given as the intent's data URI and returns it to the caller as
 * the activity result. onCreate checks the sender extras and the URI, then loads the PDF into the
 * PDFView and wires the two floating buttons: one opens a dialog to add participants, the other
 * validates participants and signature box placement before the summary dialog. A touch listener
 * lets the signature box be dragged over the PDF, and on send its bounds are written into the
 * widgets of the matching recipient. The summary dialog fills the name, expiration and reminder
 * days, puts createItem in the result intent under "pscCreateItem" and finishes. The companion's
 * static helpers take the launcher as a parameter, so they work on one activity instance's views
 * and state.
 */
package com.symedor.signplypscsdk.activity

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.database.Cursor
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.ess.DragStartListener
import app.psc.launcher.ParticipantTouchCallback
import app.pdf.PdfWidgetUtils
import app.participants.AddParticipantClickListener
import app.participants.DialogCancelListener
import app.psc.launcher.participants.DialogCloseListener
import app.psc.launcher.participants.DialogDismissListener
import app.participants.FillSenderInfoListener
import app.participants.LoadErrorHandler
import app.participants.PageCountUpdater
import app.participants.ParticipantAdapter
import app.psc.launcher.participants.PdfLoadListener
import app.participants.RecipientRemover

import com.symedor.signplypscsdk.model.PSCCreateItem
import com.symedor.signplypscsdk.model.PSCRecipient
import com.symedor.signplypscsdk.model.PSCWidget
import com.symedor.signplypscsdk.model.PSCWidgetPosition
import com.symedor.signplysdk.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.slider.Slider
import com.google.android.material.textfield.TextInputLayout
import com.shockwave.pdfium.pdfviewer.PDFView
import lib.pdf.viewer.core.source.UriDocumentSource

import java.io.File
import java.util.Date

import kotlin.math.roundToInt

/**
 * Also acts as the DragStartListener for participant rows, forwarding drag starts to the shared
 * ItemTouchHelper.
 */
class SignplySDKPSCLauncher : AppCompatActivity(), DragStartListener {

    companion object {
        /**
         * Reminder days stored when the reminder checkbox is left unchecked.
         */
        const val defaultCode = 0

        @JvmStatic
        fun updateSendButtonTint(launcher: SignplySDKPSCLauncher) {
            val sendButton = launcher.findViewById<FloatingActionButton>(R.id.send_PSC_button)
            val addParticipantButton = launcher.findViewById<ImageButton>(R.id.menu_show_participant_image_button)
            val resource = launcher.findViewById<TextView>(R.id.text_participants_number)
            if (launcher.createItem.recipients.isEmpty()) {
                sendButton.setBackgroundTintList(
                    ContextCompat.getColorStateList(launcher,
                        R.color.disabled)
                )
                addParticipantButton.setImageTintList(
                    ContextCompat.getColorStateList(launcher,
                        R.color.disabled)
                )
                resource.setTextColor(ContextCompat.getColor(launcher, R.color.disabled))
            } else {
                sendButton.setBackgroundTintList(
                    ContextCompat.getColorStateList(launcher,
                        R.color.colorPrimary)
                )
                addParticipantButton.setImageTintList(
                    ContextCompat.getColorStateList(launcher,
                        android.R.color.white)
                )
                resource.setTextColor(ContextCompat.getColor(launcher, android.R.color.white))
            }
        }

        // Si hay un participante con firma manuscrita (actionType 30), su recuadro debe estar dentro del PDF
        @JvmStatic
        fun areWidgetsPlaced(launcher: SignplySDKPSCLauncher): Boolean {
            // Only the first recipient with actionType 30 is checked, because the add dialog
            // allows at most one.
            val participant = launcher.createItem.recipients.find { it.actionType == 30 }
            // Returns true when no such recipient exists. Otherwise the signature box must lie on
            // a page according to PdfWidgetUtils, using the same widgetMargin the drag listener
            // clamps with. widgetMargin stays 0 until setupSignatureTouchListener has run.
            return (participant == null || PdfWidgetUtils.isWidgetOnPage(
                launcher.findViewById(R.id.psc_create_widget_signature_view_1),
                launcher.findViewById(R.id.pdfView),
                launcher.widgetMargin))
        }

        @JvmStatic
        fun getParticipantsAdapter(launcher: SignplySDKPSCLauncher): ParticipantAdapter {
            return launcher.mParticipantsAdapter
        }
    }
    /**
     * Starts with empty fields. onCreate fills the sender, the add and remove flows change
     * recipients, assignSignatureWidget sets widgets, and showDocumentSetDialog sets the document
     * set fields before the item is returned.
     */
    var createItem: PSCCreateItem = PSCCreateItem("", "", "", 0, 0, 0, ArrayList(), ArrayList())
    /**
     * Margin in pixels, 12dp converted in setupSignatureTouchListener. Example: density 2.0 gives
     * 24.
     */
    var widgetMargin = 0
    /**
     * One adapter instance is shared with every participants dialog, so the list survives the
     * dialogs being closed and reopened.
     */
    lateinit var mParticipantsAdapter: ParticipantAdapter
    var itemTouchHelper: ItemTouchHelper? = null
    /**
     * Offset from the finger's raw screen position to the dragged view's x and y, captured on
     * ACTION_DOWN.
     */
    var dragOffsetX = 0f
    var dragOffsetY = 0f
    /**
     * Holds the most recently created participants dialog.
     */
    var participantsDialog: AlertDialog?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signply_psc_launcher)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The delete callback is passed as a function reference, so a delete tap in a row opens
        // the confirmation dialog defined here.
        mParticipantsAdapter = ParticipantAdapter(this, ::onParticipantDeleteClicked)
        var participantTouchCallback = ParticipantTouchCallback(mParticipantsAdapter)
        itemTouchHelper = ItemTouchHelper(participantTouchCallback)
        var senderName: String? = intent.getStringExtra("senderName")
        var senderMail: String? = intent.getStringExtra("senderMail")
        var pdfUri = this.intent.data

        // Both sender extras must be non-empty and the URI non-null. Otherwise the activity
        // returns result code 1 with an "error" message and finishes without loading anything.
        if((senderMail.isNullOrEmpty()) || senderName.isNullOrEmpty() || pdfUri == null) {
            val erroText = getString(R.string.psc_incorrect_params)
            val errorIntent = Intent().putExtra("error", erroText)
            setResult(1, errorIntent)
            finish()
        } else {
            createItem.senderName = senderName
            createItem.senderMail = senderMail
            // Title is the display name resolved from the URI, or the fallback name.
            supportActionBar?.title = getDocumentName()
            // The PDF is configured first and only rendered by load(). Page changes, load
            // completion and errors go to the listeners set below, which get this activity.
            val pdfConfigurator = findViewById<PDFView>(R.id.pdfView).fromSource(UriDocumentSource(pdfUri))
            pdfConfigurator.enableSwipe = true
            pdfConfigurator.defaultPage = 0
            pdfConfigurator.spacing = 1
            pdfConfigurator.onPageChangeListener = PageCountUpdater(this)
            pdfConfigurator.onLoadCompleteListener = PdfLoadListener(this)
            pdfConfigurator.onErrorListener = LoadErrorHandler(this)
            pdfConfigurator.load()
        }
        // btn para enviar PSC
        sendPSCFloatBtnConfig()
        // btn para añadir participantes
        createPSCFloatBtnConfig()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Measures the PDFView at call time, so it gives useful bounds only after layout. The PDF
     * width and height are captured once and reused for every later move.
     */
    fun setupSignatureTouchListener() {
        val pdfView = findViewById<PDFView>(R.id.pdfView)
        val pdfWidth = pdfView.measuredWidth
        val pdfHeight = pdfView.measuredHeight
        widgetMargin = (12 * resources.displayMetrics.density).roundToInt()

        val touchListener = object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                // Calling performClick keeps click handling and accessibility behaviour working
                // while onTouch consumes the events.
                view.performClick()
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Capturar el offset relativo entre el toque y la posición de la vista
                        dragOffsetX = view.x - event.rawX
                        dragOffsetY = view.y - event.rawY

                        return true
                    }

                    MotionEvent.ACTION_MOVE -> {
                        // Solo permitir mover si el rectángulo no tiene el tamaño del PDF
                        if ((view.width != pdfWidth) || (view.height != pdfHeight)) {
                            // A zero-duration animation sets the position right away on each move
                            // event.
                            view.animate().x(event.rawX + dragOffsetX)
                                .y(event.rawY + dragOffsetY).setDuration(0).start()
                        }
                        // Limitar dentro de los márgenes
                        if (event.rawX + dragOffsetX + view.width + widgetMargin > pdfWidth) {
                            view.animate()
                                .x(pdfWidth.toFloat() - view.width - widgetMargin).setDuration(0)
                                .start()
                        }
                        // Clamps the left edge. The box may sit up to one margin past the left
                        // side, because x is pinned at -widgetMargin.
                        if (event.rawX + dragOffsetX + widgetMargin < 0) {
                            view.animate().x(-widgetMargin.toFloat()).setDuration(0)
                                .start()
                        }
                        // Same as the right clamp, applied to the bottom edge with the PDF height.
                        if (event.rawY + dragOffsetY + view.height + widgetMargin > pdfHeight) {
                            view.animate()
                                .y(pdfHeight.toFloat() - view.height - widgetMargin).setDuration(0)
                                .start()
                        }
                        // Same as the left clamp, applied to the top edge.
                        if (event.rawY + dragOffsetY + widgetMargin < 0) {
                            view.animate().y(-widgetMargin.toFloat()).setDuration(0)
                                .start()
                        }
                        return true
                    }

                    else -> return false
                }
            }
        }

        findViewById<View>(R.id.psc_create_widget_signature_view_1).setOnTouchListener(
            touchListener
        )
    }

    /**
     * Works out the title from the data URI's scheme.
     */
    fun getDocumentName(): String {
        val pdfUri = this.intent.data
        if (pdfUri != null) {
            val pdfFile = File(pdfUri.toString())
            val pdfUriText = pdfUri.toString()
            // For content URIs, the name is the DISPLAY_NAME column of the first row the
            // ContentResolver returns. The finally block closes the cursor even when the return
            // happens inside try.
            if (pdfUriText.startsWith("content://")) {
                var document: Cursor? = null
                try {
                    document =
                        this.contentResolver.query(pdfUri, null, null, null, null)
                    if (document != null && document.moveToFirst()) {
                        return document.getString(document.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                    }
                } finally {
                    document?.close()
                }
            } else if (pdfUri.toString().startsWith("file://")) {
                return pdfFile.name
            }
        }
        // Fallback for a null URI, any other scheme, or a content query that returns no row.
        return "documento.pdf"
    }

    private fun createPSCFloatBtnConfig() {
        val floatBtnCreatePSC = findViewById<FloatingActionButton>(R.id.create_PSC_button)
        // Each tap inflates a fresh dialog, so its fields start empty and the action options
        // reflect the current recipients.
        floatBtnCreatePSC.setOnClickListener() { _ ->
            val resources: Resources = this.resources
            val dialogPSCParticipantBuilder =
                AlertDialog.Builder(this@SignplySDKPSCLauncher)
            val inflater: LayoutInflater = layoutInflater
            val dialogPSCParticipantLayout = inflater.inflate(R.layout.dialog_add_psc_participant, null)
            val participantNameTIL = dialogPSCParticipantLayout.findViewById<TextInputLayout>(R.id.participant_name_til)
            val participantEmailTIL = dialogPSCParticipantLayout.findViewById<TextInputLayout>(R.id.participant_email_til)
            val fillSenderButton = dialogPSCParticipantLayout.findViewById<Button>(R.id.fill_participant_data_button)
            // Filled from the sender's data by FillSenderInfoListener, which gets both input
            // layouts.
            fillSenderButton.setOnClickListener(FillSenderInfoListener(this@SignplySDKPSCLauncher, participantNameTIL, participantEmailTIL))
            val autocompleteField = dialogPSCParticipantLayout.findViewById<AutoCompleteTextView>(R.id.tv_with_spinner_behavior)
            // By default the new participant gets the handwritten signature action.
            autocompleteField.setText(R.string.signature_manuscript)
            var optionsArray = arrayOf(
                resources.getString(R.string.signply_sdk_notification),
                resources.getString(R.string.signply_sdk_acceptance),
                resources.getString(R.string.signature_manuscript))
            // Solo puede haber un participante con firma manuscrita (actionType 30)
            if (createItem.recipients.find { it.actionType == 30 } != null) {
                optionsArray = arrayOf(
                    resources.getString(R.string.signply_sdk_notification),
                    resources.getString(R.string.signply_sdk_acceptance))
                autocompleteField.setText(resources.getString(R.string.signply_sdk_acceptance))
            }
            val adapter = ArrayAdapter(this, R.layout.dropdown_item, optionsArray)
            autocompleteField.setAdapter(adapter)
            dialogPSCParticipantBuilder.setView(dialogPSCParticipantLayout)
                .setTitle(resources.getString(R.string.psc_add_participant))
                .setNegativeButton(resources.getString(R.string.signply_sdk_cancel), DialogCancelListener(participantNameTIL))
                .setPositiveButton(android.R.string.ok, null)
                .show().apply {
                    participantNameTIL.requestFocus()
                    val imm =  participantNameTIL.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // Forces the soft keyboard open so the name field can be typed into at once.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
                    // The dialog itself is passed in as this, together with the two fields and the
                    // action selector.
                    this.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(AddParticipantClickListener(this@SignplySDKPSCLauncher, participantEmailTIL, participantNameTIL, autocompleteField, this))
                }
        }
    }

    /**
     * Sets up the checks that run before the summary dialog.
     */
    private fun sendPSCFloatBtnConfig() {
        val floatBtnSendPSC = findViewById<FloatingActionButton>(R.id.send_PSC_button)
        floatBtnSendPSC.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The checks run in order: no recipients shows a toast; a correctly placed or
                    // unneeded signature box leads on; otherwise a placement toast is shown.
                    if (createItem.recipients.isEmpty()) {
                        Toast.makeText(
                            this@SignplySDKPSCLauncher,
                            getString(R.string.should_add_one_participant),
                            Toast.LENGTH_LONG
                        ).show()
                    } else if (areWidgetsPlaced(this@SignplySDKPSCLauncher)) {
                        // Bounds must be stored on the recipient before the summary dialog,
                        // because confirming there returns createItem at once.
                        assignSignatureWidget()
                        showDocumentSetDialog()
                    } else {
                        Toast.makeText(
                            this@SignplySDKPSCLauncher,
                            getString(R.string.widget_box_position_incorrect),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        )
    }

    fun assignSignatureWidget() {
        // The signature box's tag holds the email of the participant it belongs to. If the tag is
        // not a String, or no recipient has that email, no widget is assigned.
        val email = findViewById<View>(R.id.psc_create_widget_signature_view_1).tag as? String
        email?.let {
            val participant = createItem.recipients.find { it.email == email }
            participant?.let {
                // Converts the box's on-screen position into page and coordinates using the same
                // margin as the drag clamps.
                val psWidgetBounds = PdfWidgetUtils.computeWidgetBounds(
                    findViewById(R.id.psc_create_widget_signature_view_1),
                    findViewById(R.id.pdfView),
                    widgetMargin
                )
                val widget = PSCWidget(emptyList(), psWidgetBounds.page, psWidgetBounds.x, psWidgetBounds.y, psWidgetBounds.width, psWidgetBounds.height)
                // Replaces any earlier widgets, so repeated sends leave exactly one position on
                // the recipient.
                participant.widgets = listOf(PSCWidgetPosition("1", widget))
            }
        }

    }

    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder?) {
        // A null holder is ignored, and nothing happens if the helper has not been created.
        if (viewHolder != null) {
            itemTouchHelper?.startDrag(viewHolder)
        }
    }

    /**
     * Builds the summary dialog. Its label texts are set once from the sliders' starting values
     * and then refreshed on every change.
     */
    fun showDocumentSetDialog() {
        val createDocumentSetBuilder =
            AlertDialog.Builder(this@SignplySDKPSCLauncher)
        val inflater: LayoutInflater = layoutInflater
        val documentSetLayout = inflater.inflate(R.layout.dialog_create_psc_summary, null)
        val date = Date()
        val dateFormat =
            android.text.format.DateFormat.getLongDateFormat(this)
        val expirationSlider = documentSetLayout.findViewById<Slider>(R.id.expiration_date_slider)
        val expirationSliderText = documentSetLayout.findViewById<TextView>(R.id.expiration_date_text)
        val participantsCountText = documentSetLayout.findViewById<TextView>(R.id.participants_count_text)
        val documentSetNameTIL = documentSetLayout.findViewById<TextInputLayout>(R.id.documentset_name_til)
        val remeberDateCheckbox = documentSetLayout.findViewById<CheckBox>(R.id.remember_psc_checkbox)
        val remeberDateContainer = documentSetLayout.findViewById<LinearLayout>(R.id.remeber_date_container)
        val rememberDateSliderText = documentSetLayout.findViewById<TextView>(R.id.remember_date_text)
        val rememberDateSlider = documentSetLayout.findViewById<Slider>(R.id.remember_date_slider)
        // Slider values are rounded for display and storage. Example: 6.6 shows and stores as 7.
        rememberDateSliderText.setText(String.format(getString(R.string.rememeber_psc_date), rememberDateSlider.value.roundToInt()))
        rememberDateSlider.addOnChangeListener { slider, value, fromUser ->
            rememberDateSliderText.setText(String.format(getString(R.string.rememeber_psc_date), rememberDateSlider.value.roundToInt()))
        }
        // The reminder slider's container is shown only while the checkbox is checked.
        remeberDateCheckbox.setOnCheckedChangeListener(RememberDateVisibilityListener(remeberDateContainer))
        // Default name is the fixed prefix plus today's date in the device's long date format.
        documentSetNameTIL.editText?.setText("Firmar Online ${dateFormat.format(date)}")
        participantsCountText.setText(String.format(getString(R.string.signply_sdk_participants_count), createItem.recipients.size.toString()))
        expirationSliderText.setText(String.format(getString(R.string.expiration_psc_date), expirationSlider.value.roundToInt()))
        expirationSlider.addOnChangeListener { slider, value, fromUser ->
            expirationSliderText.setText(String.format(getString(R.string.expiration_psc_date), expirationSlider.value.roundToInt()))
        }
        createDocumentSetBuilder.setView(documentSetLayout)
            .setTitle(getString(R.string.signply_sdk_documentset_details))
            .setNegativeButton(getString(R.string.signply_sdk_cancel), CancelClickListener.instance)
            .setPositiveButton(R.string.confirm_documentset_creation, ConfirmClickListener.instance)
            .show().apply {
                // Stays at defaultCode (0) unless the reminder checkbox is checked when
                // confirming.
                var reminderDays = defaultCode
                this.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                    if (remeberDateCheckbox.isChecked) {
                        reminderDays = rememberDateSlider.value.roundToInt()
                    }
                    // A null edit text gives the string "null" here, because toString is called on
                    // the nullable text.
                    createItem.documentSetName = documentSetNameTIL.editText?.text.toString()
                    createItem.expirationDaysTimeout = expirationSlider.value.roundToInt()
                    createItem.reminderDays = reminderDays
                    val intent = Intent()
                    // createItem has to be something Intent.putExtra accepts, such as Parcelable
                    // or Serializable, to go into the result.
                    intent.putExtra("pscCreateItem", createItem)
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
    }

    /**
     * Asks for confirmation. The actual removal is done by RecipientRemover, which gets this
     * activity and the recipient.
     */
    private fun onParticipantDeleteClicked(recipient: PSCRecipient) {
        val participantRemoveAlertBuilder =
            AlertDialog.Builder(this)
                .setTitle(this.getString(R.string.signply_sdk_delete_participant))
                .setMessage(String.format(getString(R.string.delete_participant_message), recipient.email))
                .setNegativeButton(getString(R.string.signply_sdk_cancel), DialogDismissListener.INSTANCE)
                .setPositiveButton(getString(R.string.signply_sdk_delete), RecipientRemover(this, recipient))
                .show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_add_psc_item, menu)
        // The participants button lives inside the menu item's action view, so its listener is set
        // here rather than in onOptionsItemSelected.
        menu.findItem(R.id.action_show_psc_participants).actionView.findViewById<ImageButton>(R.id.menu_show_participant_image_button).setOnClickListener {
                // With no recipients, only a toast is shown.
                if (createItem.recipients.isEmpty()) {
                    Toast.makeText(
                        this@SignplySDKPSCLauncher,
                        getString(R.string.should_add_one_participant),
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    val recipientsDialogBuilder =
                        AlertDialog.Builder(this@SignplySDKPSCLauncher)
                    val inflater: LayoutInflater = layoutInflater
                    val participantsLayout = inflater.inflate(R.layout.dialog_participants, null)
                    val participantsRVPSC = participantsLayout.findViewById<RecyclerView>(R.id.recycler_view_psc_participants)
                    participantsRVPSC.setAdapter(mParticipantsAdapter)
                    participantsRVPSC.layoutManager = LinearLayoutManager(this@SignplySDKPSCLauncher)
                    // Attaching to a new RecyclerView detaches the helper from any earlier one, so
                    // drag reordering follows the newest dialog's list.
                    itemTouchHelper?.attachToRecyclerView(participantsRVPSC)
                    participantsRVPSC.addItemDecoration(DividerItemDecoration(this@SignplySDKPSCLauncher, DividerItemDecoration.VERTICAL))
                    recipientsDialogBuilder.setView(participantsLayout)
                        .setTitle(getString(R.string.signply_sdk_participants))
                        .setNegativeButton(getString(R.string.signply_sdk_close), DialogCloseListener.INSTANCE)
                    var dialog = recipientsDialogBuilder.create()
                    // Kept in participantsDialog, so the latest instance stays reachable from the
                    // activity.
                    participantsDialog = dialog
                    dialog?.show()
                }
            }
        // Returning true makes the menu show.
        return true
    }

    class RememberDateVisibilityListener(private val layout: LinearLayout): CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
            // Reads the state from the button rather than the checked parameter. Both give the
            // same value here.
            layout.setVisibility(if (button.isChecked) View.VISIBLE else View.GONE)
        }
    }

    /**
     * Cancels the dialog when the summary's negative button is pressed. One instance is shared
     * through the companion.
     */
    class CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.cancel()
        }

        companion object {
            val instance = CancelClickListener()
        }
    }

    class ConfirmClickListener : DialogInterface.OnClickListener {
        /**
         * Does nothing. The builder needs a listener, and the real confirm handling is attached to
         * the shown button.
         */
        override fun onClick(dialog: DialogInterface, which: Int) {}

        companion object {
            val instance = ConfirmClickListener()
        }
    }
}
