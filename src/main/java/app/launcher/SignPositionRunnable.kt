/*
 * Signs at the position and page already set on the caller's config, then passes the result with
 * that config to onSignResult.
 */
package app.launcher

import app.ess.EssClient
import app.ess.EssConfig
import com.symedor.signplysdk.activity.SignplySDKLauncher

internal class SignPositionRunnable(
    private val launcher: SignplySDKLauncher,
    private val config: EssConfig
) :
    Runnable {
    public override fun run() {
        val result = EssClient.sign(launcher, config)
        SignplySDKLauncher.onSignResult(launcher,result,config)
    }

}
