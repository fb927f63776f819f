package app.launcher

import android.Manifest
import android.content.DialogInterface

import com.symedor.signplysdk.activity.SignplySDKLauncher

/**
 * Once the rationale is accepted, asks for the location permission (request code 200).
 * @property launcher is the activity that asks
 */
class LocationRationaleListener(private val launcher: SignplySDKLauncher) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        launcher.requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 200)
    }
}
