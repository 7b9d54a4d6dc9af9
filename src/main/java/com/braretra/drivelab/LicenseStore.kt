/*
 * Persists the signed license payload and its signature in private preferences, keeps the refresh
 * token in SecureTokenStore, and stores the demo preview flag. load returns null unless both
 * payload and signature are stored, and it returns the token alongside them.
 */
package com.braretra.drivelab

import android.content.Context

class LicenseStore(context: Context) {
    private val preferences = context.getSharedPreferences("drivelab_license", Context.MODE_PRIVATE)
    private val secureTokenStore = SecureTokenStore(context)

    fun demoPreview(): Boolean = preferences.getBoolean("demoPreview", false)
    fun setDemoPreview(enabled: Boolean) = preferences.edit().putBoolean("demoPreview", enabled).apply()

    fun load(): StoredLicenseBundle? {
        val payload = preferences.getString("payload", null) ?: return null
        val signature = preferences.getString("signature", null) ?: return null
        return StoredLicenseBundle(payload = payload, signature = signature, refreshToken = secureTokenStore.get())
    }

    fun save(bundle: LicenseApiBundle) {
        preferences.edit()
            .putString("payload", bundle.payload)
            .putString("signature", bundle.signature)
            .apply()
        // A blank token leaves the stored token in place.
        if (bundle.refreshToken.isNotBlank()) secureTokenStore.put(bundle.refreshToken)
    }

    fun clear() {
        preferences.edit()
            .remove("payload")
            .remove("signature")
            .apply()
        // The demo preview flag is left as it is.
        secureTokenStore.clear()
    }
}
