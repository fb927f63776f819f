package app.psc.launcher.participants

import android.content.DialogInterface

/**
 * Dialog button that dismisses its dialog.
 */
class DialogDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    companion object {
        @JvmField
        val INSTANCE = DialogDismissListener()
    }
}
