package app.psc.launcher.participants

import android.content.DialogInterface

/**
 * Dialog button that closes its dialog.
 */
class DialogCloseListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }

    companion object {
        @JvmField
        val INSTANCE = DialogCloseListener()
    }
}
