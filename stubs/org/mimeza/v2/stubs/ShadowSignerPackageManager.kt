package org.mimeza.v2.stubs

import android.app.ApplicationPackageManager
import android.content.pm.PackageManager
import java.security.MessageDigest
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplicationPackageManager

/**
 * Shadow for Robolectric, the Android host here, whose package manager throws on
 * hasSigningCertificate: this answers it from the signers of the installed package, as a device
 * does, comparing their SHA-256 digests with the one given.
 */
@Implements(value = ApplicationPackageManager::class, isInAndroidSdk = false)
class ShadowSignerPackageManager : ShadowApplicationPackageManager() {
    @Implementation
    protected fun hasSigningCertificate(packageName: String, certificate: ByteArray, type: Int): Boolean {
        val signers = getInternalMutablePackageInfo(packageName)?.signingInfo?.apkContentsSigners.orEmpty()
        return type == PackageManager.CERT_INPUT_SHA256 &&
            signers.any { MessageDigest.getInstance("SHA-256").digest(it.toByteArray()).contentEquals(certificate) }
    }
}
