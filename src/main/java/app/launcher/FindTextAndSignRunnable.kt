/*
 * Finds a word in the document and signs next to it. With no match, the launcher ends with result
 * code 1 and an error message. Otherwise a config is placed from the match's rectangle, passed to
 * sign, and the result goes to onSignResult.
 */
package app.launcher

import android.content.Intent
import com.symedor.signplysdk.R
import com.symedor.signplysdk.activity.SignplySDKLauncher
import com.symedor.signplysdk.model.RectFPage
import app.ess.EssClient
import app.ess.EssConfig
import kotlin.math.roundToInt

class FindTextAndSignRunnable(
    private val text: String,
    private val launcher: SignplySDKLauncher
) :
    Runnable {
    public override fun run() {
        val foundText: RectFPage? = launcher.findWordRect(text)
        if (foundText == null) {
                launcher.dismissProgress()
                val errorIntent: Intent = Intent()
                val errorMessage: String = String.format(
                    launcher.getString(R.string.text_not_found),
                    text
                )
                errorIntent.putExtra("error", errorMessage)
                launcher.setResult(1, errorIntent)
                launcher.finish()
        } else {
            val config: EssConfig = launcher.buildSignConfig()
            config.width = SignplySDKLauncher.paramsOf(launcher).widget.widgetWidth
            config.height = SignplySDKLauncher.paramsOf(launcher).widget.widgetHeight
            // Centres the widget on the word's left edge, then adds a gap. With left 300.4, width
            // 200 and gap 10, x is round(200.4) + 10 = 210.
            config.x = (foundText.rectF.left - config.width / 2).roundToInt() + SignplySDKLauncher.paramsOf(launcher).widget.widgetFloatGapX
            config.y = (foundText.rectF.bottom - config.height).roundToInt() + SignplySDKLauncher.paramsOf(launcher).widget.widgetFloatGapY
            // The match's page index is zero-based, so index 0 becomes page 1.
            config.page = foundText.indexPage + 1
            launcher.showProgress(launcher.getString(R.string.signply_sdk_signing))
            val result = EssClient.sign(launcher, config)
            SignplySDKLauncher.onSignResult(launcher, result, config)
        }
    }
}
