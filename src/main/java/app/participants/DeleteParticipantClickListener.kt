package app.participants

import android.view.View
import com.symedor.signplypscsdk.model.PSCRecipient

/**
 * Class used to handle the click on a participant's delete button
 *
 * @param holder ParticipantViewHolder of the row
 * @param participant The participant shown in the row
 */
class DeleteParticipantClickListener(
    private val holder: ParticipantViewHolder,
    private val participant: PSCRecipient,
) : View.OnClickListener {
    override fun onClick(v: View) {
        holder.onDeleteParticipantClicked(participant)
    }
}
