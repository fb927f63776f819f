/*
 * Signs into a named form field using a config the caller prepared, then hands the result and that
 * config to onSignResult.
 */
package app.launcher

import app.ess.EssClient
import app.ess.EssConfig
import com.symedor.signplysdk.activity.SignplySDKLauncher

internal class SignFieldRunnable(
    private val launcher: SignplySDKLauncher,
    private val config: EssConfig
) :
    Runnable {
    public override fun run() {
        val result = EssClient.sign(launcher, config)
        SignplySDKLauncher.onSignResult(launcher,result,config)
    }
}
