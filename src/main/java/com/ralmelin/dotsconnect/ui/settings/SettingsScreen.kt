/*
 * Binds the play preferences to switches. It collects the settings flow from ProgressStore and
 * shows default Settings until the first value arrives. A toggle launches the matching suspend
 * setter in a scope tied to this composition. The switch changes only when the store emits the
 * saved value, so what it shows always comes from the flow.
 */
package com.ralmelin.dotsconnect.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.ralmelin.dotsconnect.data.ProgressStore
import com.ralmelin.dotsconnect.ui.AppScaffold
import com.ralmelin.dotsconnect.ui.AppTopBar
import com.ralmelin.dotsconnect.ui.GlassCard
import com.ralmelin.dotsconnect.ui.theme.textPrimary
import kotlinx.coroutines.launch

/** Play preferences: each switch shows the stored value and saves a change through [ProgressStore]. */
@Composable
fun SettingsScreen(progressStore: ProgressStore, onBack: () -> Unit) {
    val settings by progressStore.settings.collectAsState(initial = ProgressStore.Settings())
    // This scope is cancelled when the screen leaves composition, and a write launched from it
    // that has not finished is cancelled with it.
    val scope = rememberCoroutineScope()

    AppScaffold {
        Column(Modifier.fillMaxSize()) {
            AppTopBar("Settings", onBack)
            GlassCard(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                Column(Modifier.padding(vertical = 6.dp)) {
                    SettingRow("Haptics", settings.haptics) { scope.launch { progressStore.setHaptics(it) } }
                    SettingRow("Sound", settings.sound) { scope.launch { progressStore.setSound(it) } }
                    SettingRow("Colour-blind mode", settings.colorBlind) { scope.launch { progressStore.setColorBlind(it) } }
                }
            }
        }
    }
}

/**
 * The whole row is the toggle target, with the switch role for accessibility. The Switch gets
 * onCheckedChange = null, so it only displays state. A tap anywhere on the row calls onChange with
 * the opposite of checked.
 */
@Composable
private fun SettingRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(
        Modifier.fillMaxWidth().toggleable(checked, role = Role.Switch, onValueChange = onChange)
            .padding(horizontal = 20.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, Modifier.weight(1f), color = textPrimary, style = MaterialTheme.typography.titleMedium)
        Switch(checked = checked, onCheckedChange = null)
    }
}
