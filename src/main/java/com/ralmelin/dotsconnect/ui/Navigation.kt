/*
 * Builds the app's single Compose navigation graph, starting at the home screen. Menu screens get
 * callbacks that push route strings built by Routes, and back callbacks pop the stack. The three
 * game destinations parse their string path arguments back into a GameMode for one shared
 * GameScreen. Settings are collected once here, so every game destination gets the current
 * color-blind and haptics flags.
 */
package com.ralmelin.dotsconnect.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

import com.ralmelin.dotsconnect.data.ProgressStore
import com.ralmelin.dotsconnect.ui.daily.DailyScreen
import com.ralmelin.dotsconnect.ui.game.GameMode
import com.ralmelin.dotsconnect.ui.game.GameScreen
import com.ralmelin.dotsconnect.ui.home.HomeScreen
import com.ralmelin.dotsconnect.ui.levels.LevelSelectScreen
import com.ralmelin.dotsconnect.ui.settings.SettingsScreen
import com.ralmelin.dotsconnect.ui.timetrial.TimeTrialScreen

/**
 * Callers may pass their own controller to drive navigation from outside; otherwise one is
 * remembered across recompositions.
 */
@Composable
fun DotsNavHost(
    progressStore: ProgressStore,
    onLevelCompleted: () -> Unit,
    onRequestRewardedHints: () -> Unit,
    navController: NavHostController = rememberNavController(),
) {
    // collectAsState needs a starting value, so game screens see a default Settings() until the
    // store's flow first emits.
    val settings by progressStore.settings.collectAsState(initial = ProgressStore.Settings())

    // Every other destination is pushed on top of HOME. Each onBack pop therefore returns to
    // whichever screen opened it.
    NavHost(navController = navController, startDestination = Routes.HOME) {
        // Home can open every menu destination and can also jump straight into a campaign game.
        composable(Routes.HOME) {
            HomeScreen(
                progressStore = progressStore,
                onPlay = { pack, level ->
                    navController.navigate(Routes.campaignGame(pack, level))
                },
                onLevels = { navController.navigate(Routes.LEVELS) },
                onDaily = { navController.navigate(Routes.DAILY) },
                onTimeTrial = { navController.navigate(Routes.TIME_TRIAL) },
                onSettings = { navController.navigate(Routes.SETTINGS) },
            )
        }
        composable(Routes.LEVELS) {
            LevelSelectScreen(
                progressStore = progressStore,
                onPlay = { pack, level -> navController.navigate(Routes.campaignGame(pack, level)) },
                onBack = { navController.popBackStack() },
            )
        }
        composable(Routes.DAILY) {
            DailyScreen(
                progressStore = progressStore,
                onPlay = { epochDay -> navController.navigate(Routes.dailyGame(epochDay)) },
                onBack = { navController.popBackStack() },
            )
        }
        composable(Routes.TIME_TRIAL) {
            TimeTrialScreen(
                progressStore = progressStore,
                onStart = { duration, seed ->
                    navController.navigate(Routes.ttGame(duration, seed))
                },
                onBack = { navController.popBackStack() },
            )
        }
        composable(Routes.SETTINGS) {
            SettingsScreen(
                progressStore = progressStore,
                onBack = { navController.popBackStack() },
            )
        }

        // Game screens — mode resolved from navigation args
        composable(
            route = Routes.CAMPAIGN_GAME,
        ) { entry ->
            val pack = entry.arguments?.getString("pack")?.toInt() ?: 0
            // Arguments arrive as strings and are converted with toInt. A missing value falls back
            // to 0, the first pack or level. The title shows indices plus one, so pack 0 and level
            // 2 read "Pack 1 · Level 3".
            val level = entry.arguments?.getString("level")?.toInt() ?: 0
            // onNextLevel pops the finished game before pushing level + 1. Back from the new level
            // then returns to the opener rather than to the previous level. Only campaign games
            // pass onLevelCompleted as onProgress.
            GameScreen(
                mode = GameMode.Campaign(pack, level),
                title = "Pack ${pack + 1} · Level ${level + 1}",
                colorBlind = settings.colorBlind,
                haptics = settings.haptics,
                onNextLevel = {
                    navController.popBackStack()
                    navController.navigate(Routes.campaignGame(pack, level + 1))
                },
                onBack = { navController.popBackStack() },
                onProgress = onLevelCompleted,
                onRequestRewardedHints = onRequestRewardedHints,
            )
        }
        composable(Routes.DAILY_GAME) { entry ->
            val epochDay = entry.arguments?.getString("epochDay")?.toLong() ?: 0L
            // Daily games offer no next level (null), and onLevelCompleted is not wired here.
            GameScreen(
                mode = GameMode.Daily(epochDay),
                title = "Daily Challenge",
                colorBlind = settings.colorBlind,
                haptics = settings.haptics,
                onNextLevel = null,
                onBack = { navController.popBackStack() },
                onRequestRewardedHints = onRequestRewardedHints,
            )
        }
        // A missing duration defaults to 60 and a missing seed to 0L before both are packed into
        // GameMode.TimeTrial.
        composable(Routes.TT_GAME) { entry ->
            val duration = entry.arguments?.getString("duration")?.toInt() ?: 60
            val seed = entry.arguments?.getString("seed")?.toLong() ?: 0L
            GameScreen(
                mode = GameMode.TimeTrial(duration, seed),
                title = "Time Trial",
                colorBlind = settings.colorBlind,
                haptics = settings.haptics,
                onNextLevel = null,
                onBack = { navController.popBackStack() },
                onRequestRewardedHints = onRequestRewardedHints,
            )
        }
    }
}
