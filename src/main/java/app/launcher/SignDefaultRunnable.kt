package app.launcher

import app.ess.EssClient
import app.ess.EssConfig
import com.symedor.signplysdk.activity.SignplySDKLauncher

internal class SignDefaultRunnable(private val launcher: SignplySDKLauncher) :
    Runnable {
    public override fun run() {
        // The config is used exactly as buildSignConfig returns it, with no field, position or
        // page set here.
        val config: EssConfig = launcher.buildSignConfig()
        val result = EssClient.sign(launcher, config)
        SignplySDKLauncher.onSignResult(launcher,result,config)
    }
}
