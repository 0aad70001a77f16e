package com.ralmelin.dotsconnect.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The app's single Preferences DataStore, read and written by [ProgressStore]. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "progress")
