package com.ralmelin.dotsconnect.core.generate

/**
 * The promises about the solution a player sees:
 *  - UNIQUE (default for sizes ≤ 8): exactly one solution.
 *  - ENGAGING (default for sizes ≥ 9): at least one, and enough search to backtrack —
 *    "unique" is not required.
 *  - SOLVABLE: at least one by construction; the solver is not run.
 */
enum class UniquenessPolicy { UNIQUE, ENGAGING, SOLVABLE }
