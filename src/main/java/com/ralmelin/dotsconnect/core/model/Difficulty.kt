package com.ralmelin.dotsconnect.core.model

/** Difficulty buckets. */
enum class Difficulty { EASY, MEDIUM, HARD, EXPERT }
