package app.databinding

import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

/**
 * View binding of layout item_participant_psc: the root and its five views.
 */
class ItemParticipantPscBinding(
    val root: LinearLayout,
    val deleteParticipantButton: ImageButton,
    val participantEmailText: TextView,
    val participantNameText: TextView,
    val participantRoleText: TextView,
    val sortParticipantButton: ImageButton,
)
