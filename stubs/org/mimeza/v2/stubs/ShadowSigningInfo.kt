package org.mimeza.v2.stubs

import android.content.pm.SigningInfo
import org.robolectric.annotation.Implements

/**
 * Shadow for Robolectric, the Android host here, in place of its own shadow of SigningInfo, which
 * hides the signers that the framework's APK parser found. With no methods, the framework's own
 * code answers.
 */
@Implements(SigningInfo::class)
class ShadowSigningInfo
