/*
 * Handles the positive click of a text-entry dialog. The typed text becomes the only custom-text
 * entry of the launcher's widget parameters, and signing then begins through onSigningStarted.
 */
package app.launcher

import android.content.DialogInterface
import android.widget.EditText
import com.symedor.signplysdk.activity.SignplySDKLauncher
import com.symedor.signplysdk.model.SignplySDKWidgetCustomText

internal class CustomTextDialogListener(
    private val launcher: SignplySDKLauncher,
    private val editText: EditText
) :
    DialogInterface.OnClickListener {

    public override fun onClick(dialogInterface: DialogInterface, i: Int) {
        val customText: String = editText.getText().toString()
        val widgetCustomText: SignplySDKWidgetCustomText = SignplySDKWidgetCustomText(customText)
        // This replaces any earlier list, so only the latest text is kept.
        SignplySDKLauncher.paramsOf(launcher).widget.widgetCustomText = listOf(widgetCustomText)
        SignplySDKLauncher.onSigningStarted(launcher)
    }
}
