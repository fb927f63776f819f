package app.participants

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemParticipantPscBinding
import app.ess.DragStartListener
import com.symedor.signplypscsdk.model.PSCRecipient

/**
 * Class used to handle a participant view holder
 *
 * @param binding Binding of the item participant card
 * @param onDeleteParticipantClicked Listener to handle when the user wants to delete a participant
 * @param dragStartListener Listener to detect when the user is starting to move a participant card
 * @param context Context that uses the activity
 */
class ParticipantViewHolder(
    val binding: ItemParticipantPscBinding,
    val onDeleteParticipantClicked: (PSCRecipient) -> Unit,
    val dragStartListener: DragStartListener,
    val context: Context,
) : RecyclerView.ViewHolder(binding.root)
