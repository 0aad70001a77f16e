package com.ralmelin.dotsconnect

import android.app.Application
import com.ralmelin.dotsconnect.data.LevelRepository
import com.ralmelin.dotsconnect.data.ProgressStore

/** Holds the app-wide level repository and progress store. */
class DotsApp : Application() {
    val levelRepository by lazy { LevelRepository(this) }
    val progressStore by lazy { ProgressStore(this) }
}
