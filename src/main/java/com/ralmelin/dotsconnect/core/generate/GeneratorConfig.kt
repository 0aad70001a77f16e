package com.ralmelin.dotsconnect.core.generate

import com.ralmelin.dotsconnect.core.difficulty.QualityConfig

/** Tuning knobs for the generator. */
data class GeneratorConfig(
    /** Max carve→split attempts. */
    val maxCarveAttempts: Int = 30,
    /** Solver node cap. */
    val solverNodeCap: Int = 30_000,
    /** Optional uniqueness policy override. */
    val policy: UniquenessPolicy? = null,
    val quality: QualityConfig = QualityConfig(),
)
