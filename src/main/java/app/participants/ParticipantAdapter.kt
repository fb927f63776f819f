package app.participants

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import app.databinding.ItemParticipantPscBinding
import app.ess.DragStartListener
import app.ess.ItemMoveListener
import com.symedor.signplypscsdk.activity.SignplySDKPSCLauncher
import com.symedor.signplypscsdk.model.PSCRecipient
import com.symedor.signplysdk.R
import java.util.Collections

/**
 * Class used to handle participants adapter
 *
 * @param dragStartListener Listener to detect touch on the sort button
 * @param onDeleteParticipantClicked Listener to detect the user wants to delete a participant
 */
class ParticipantAdapter(private val dragStartListener: DragStartListener, private val onDeleteParticipantClicked: (PSCRecipient) -> Unit) :
    ListAdapter<PSCRecipient, ParticipantViewHolder>(diffCallback),
    ItemMoveListener {

    // True from a move until its list is shown: the positions a move is given are those of the rows
    // shown, so a further move waits for them instead of swapping in the list shown before.
    private var moving = false

    /**
     * Called to update IDs and positions when the participant card in the recipient list has been moved
     *
     * @param fromPosition The start position of the moved item
     * @param toPosition The end position of the moved item
     * @return True if the item was moved to the new adapter position, false while the previous move
     * is not shown yet
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        if (moving) return false
        // ListAdapter's currentList is read-only, so the swap is done on a copy and the copy is
        // then submitted.
        val newList = currentList.toMutableList()
        // Only the two given positions are exchanged, so this behaves as a move only when they are
        // adjacent.
        Collections.swap(newList, fromPosition, toPosition)
        var index = 0
        // Ids are renumbered from 1 in list order. Moving A from 0 to 1 in [A, B, C] gives B "1",
        // A "2" and C "3".
        newList.forEach {
            it.id = (index++).inc().toString()
        }
        moving = true
        // The diff matches items by the new ids, so a renumbered row counts as the same item only
        // if its position-based id is unchanged.
        submitList(newList)
        // The launcher's request shares the list shown, as after an add or a delete.
        (dragStartListener as? SignplySDKPSCLauncher)?.let { it.createItem.recipients = newList }
        return true
    }

    override fun onCurrentListChanged(previousList: List<PSCRecipient>, currentList: List<PSCRecipient>) {
        moving = false
    }

    /**
     * Called when RecyclerView needs a new ViewHolder of the given type to represent an item
     *
     * @param parent The ViewGroup into which the new View will be added after it is bound to an adapter position
     * @param viewType The view type of the new View
     * @return A new ParticipantViewHolder that holds a View of the given view type
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParticipantViewHolder {
        // The view is inflated without attaching, because RecyclerView attaches item views itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_participant_psc, parent, false)
        // Each view is looked up in turn; the id of the first missing one is reported
        var missingId = R.id.delete_participant_button
        val deleteParticipantButton: ImageButton? = view.findViewById(missingId)
        if (deleteParticipantButton != null) {
            missingId = R.id.participant_email_text
            val participantEmailText: TextView? = view.findViewById(missingId)
            if (participantEmailText != null) {
                missingId = R.id.participant_name_text
                val participantNameText: TextView? = view.findViewById(missingId)
                if (participantNameText != null) {
                    missingId = R.id.participant_role_text
                    val participantRoleText: TextView? = view.findViewById(missingId)
                    if (participantRoleText != null) {
                        missingId = R.id.sort_participant_button
                        val sortParticipantButton: ImageButton? = view.findViewById(missingId)
                        if (sortParticipantButton != null) {
                            // The inflated root must be a LinearLayout, otherwise this cast throws
                            // ClassCastException.
                            val itemBinding = ItemParticipantPscBinding(
                                view as LinearLayout,
                                deleteParticipantButton,
                                participantEmailText,
                                participantNameText,
                                participantRoleText,
                                sortParticipantButton,
                            )
                            return ParticipantViewHolder(
                                itemBinding,
                                onDeleteParticipantClicked,
                                dragStartListener,
                                parent.context,
                            )
                        }
                    }
                }
            }
        }
        // This is reached only when a lookup returned null. The message names the first missing
        // view in lookup order.
        throw NullPointerException(
            "Missing required view with ID: ".plus(view.resources.getResourceName(missingId)),
        )
    }

    /**
     * Called by RecyclerView to display the data at the specified position
     *
     * @param holder The ViewHolder which should be updated to represent the contents of the item at the given position in the data set
     * @param position The position of the item within the adapter's data set
     */
    override fun onBindViewHolder(holder: ParticipantViewHolder, position: Int) {
        val currentParticipant = getItem(position)

        holder.binding.participantEmailText.text = currentParticipant.email
        holder.binding.participantNameText.text = currentParticipant.name
        // Codes 10, 20 and 30 match those assigned in AddParticipantClickListener. Any other code,
        // such as -1, shows an empty role.
        val roleName = when (currentParticipant.actionType) {
            10 -> holder.context.getString(R.string.signply_sdk_notification)
            20 -> holder.context.getString(R.string.signply_sdk_acceptance)
            30 -> holder.context.getString(R.string.signature_manuscript)
            else -> ""
        }
        holder.binding.participantRoleText.text = roleName

        // Listeners are set again on every bind because holders are recycled and must point at the
        // participant now shown.
        holder.binding.sortParticipantButton.setOnTouchListener(DragHandleTouchListener(holder))

        holder.binding.deleteParticipantButton.setOnClickListener(
            DeleteParticipantClickListener(
                holder,
                currentParticipant,
            ),
        )
    }

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<PSCRecipient>() {
            override fun areItemsTheSame(
                oldItem: PSCRecipient,
                newItem: PSCRecipient,
            ): Boolean {
                // Identity is the id string, which onItemMove rewrites to match list position.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(
                oldItem: PSCRecipient,
                newItem: PSCRecipient,
            ): Boolean {
                // Content equality relies on PSCRecipient's equals.
                return oldItem == newItem
            }
        }
    }
}
