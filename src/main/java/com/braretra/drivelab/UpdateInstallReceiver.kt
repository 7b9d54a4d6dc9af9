/*
 * Handles result broadcasts from the platform package installer during an app update. A
 * pending-user-action status opens the installer's confirmation screen; success and every other
 * status only show a toast. No state is kept between broadcasts.
 */
package com.braretra.drivelab

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build
import android.os.Parcelable
import android.widget.Toast

class UpdateInstallReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast without a status extra is treated as STATUS_FAILURE and reaches the else
        // branch.
        when (
            val status = intent.getIntExtra(
                PackageInstaller.EXTRA_STATUS,
                PackageInstaller.STATUS_FAILURE
            )
        ) {
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                // The installer hands over a confirmation screen that the user has to accept.
                val confirmationIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // API 33 and later use the typed getter; older releases use the untyped one,
                    // and the safe cast gives null if the extra is not an Intent.
                    intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    intent.getParcelableExtra<Parcelable>(Intent.EXTRA_INTENT) as? Intent
                }
                if (confirmationIntent != null) {
                    // Required because the activity is started from a receiver context, not from
                    // an activity.
                    confirmationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(confirmationIntent)
                } else {
                    Toast.makeText(
                        context,
                        "Android did not provide an update confirmation screen.",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
            PackageInstaller.STATUS_SUCCESS -> Toast.makeText(
                context,
                "DriveLab Telem update installed.",
                Toast.LENGTH_LONG
            ).show()
            else -> {
                // Without a status message, the numeric status code is shown instead.
                val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)
                    ?: "Installer status $status"
                Toast.makeText(context, "DriveLab update failed: $message", Toast.LENGTH_LONG).show()
            }
        }
    }

    companion object {
        const val ACTION_INSTALL_STATUS = "com.braretra.drivelab.UPDATE_INSTALL_STATUS"
    }
}
