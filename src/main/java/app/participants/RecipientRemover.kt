/*
 * Removes one recipient when its dialog button is clicked. It filters a copy of the adapter's list
 * and submits it, and that same list object becomes createItem.recipients. It then refreshes the
 * count label and the send button tint. For action type 30 it clears and hides the widget view.
 * Once no recipients remain, the participants dialog is cancelled.
 */
package app.participants

import android.content.DialogInterface
import android.view.View
import android.widget.TextView

import com.symedor.signplypscsdk.activity.SignplySDKPSCLauncher
import com.symedor.signplypscsdk.model.PSCRecipient
import com.symedor.signplysdk.R

class RecipientRemover(private val pscLauncher: SignplySDKPSCLauncher,private val recipient: PSCRecipient) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            // The copy leaves the list the adapter holds untouched until the new one is submitted.
            val temp = pscLauncher.mParticipantsAdapter.currentList.toMutableList()
            // Only the first equal element is removed; if there is none, the list is unchanged.
            temp.remove(recipient)
            pscLauncher.mParticipantsAdapter.submitList(temp)
            pscLauncher.createItem.recipients = temp
            pscLauncher.findViewById<TextView>(R.id.text_participants_number).text = pscLauncher.createItem.recipients.size.toString()
            SignplySDKPSCLauncher.updateSendButtonTint(pscLauncher)
            // Removing this recipient also removes its placed signature widget
            if(recipient.actionType == 30) {
                pscLauncher.findViewById<View>(R.id.psc_create_widget_signature_view_1).tag = null
                pscLauncher.findViewById<View>(R.id.psc_create_widget_signature_view_1).visibility = View.GONE
            }
            if (temp.isEmpty()) {
                // Nothing is cancelled when no dialog is held.
                pscLauncher.participantsDialog?.cancel()
            }
        }
    }
