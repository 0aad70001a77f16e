/*
 * Starts the Compose UI: it takes the shared progress store from the application object, wraps the
 * navigation host in the app theme, and connects the host's callbacks to ads. A finished level
 * shows an interstitial. A hint request shows a rewarded ad, and the callback given to it launches
 * a coroutine in the activity's lifecycle scope that grants hints through the store.
 */
package com.ralmelin.dotsconnect

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.lifecycleScope
import com.ralmelin.dotsconnect.ads.AdService
import com.ralmelin.dotsconnect.ui.DotsNavHost
import com.ralmelin.dotsconnect.ui.theme.DotsTheme
import kotlinx.coroutines.launch

/** Launcher activity: the app theme around the navigation host. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast requires the manifest's application class to be DotsApp.
        val progressStore = (application as DotsApp).progressStore
        setContent {
            DotsTheme {
                DotsNavHost(
                    progressStore = progressStore,
                    onLevelCompleted = { AdService.showInterstitial() },
                    onRequestRewardedHints = {
                        AdService.showRewarded { lifecycleScope.launch { progressStore.grantHints(REWARDED_HINTS) } }
                    },
                )
            }
        }
    }

    private companion object {
        /**
         * The number of hints each rewarded-ad callback grants.
         */
        const val REWARDED_HINTS = 3
    }
}
