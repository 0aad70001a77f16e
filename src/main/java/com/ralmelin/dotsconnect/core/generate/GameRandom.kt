package com.ralmelin.dotsconnect.core.generate

/**
 * Tiny deterministic PRNG (SplitMix64). The same seed always yields the same sequence.
 * Not for cryptography — only reproducible game content.
 */
class GameRandom(seed: Long) {
    private var state = seed

    fun nextLong(): Long {
        // The state advances by a fixed constant each call, so the output depends only on the seed
        // and the call count.
        state += -0x61C8864680B583EBL
        var z = state
        z = (z xor (z ushr 30)) * -0x40A7B892E31B1A47L
        z = (z xor (z ushr 27)) * -0x6B2FB644ECCEEE15L
        return z xor (z ushr 31)
    }

    fun nextInt(bound: Int): Int {
        require(bound > 0)
        // Shifting clears the sign bit, keeping the result within 0 until bound.
        return ((nextLong() ushr 1) % bound).toInt()
    }

    /**
     * until must exceed from.
     */
    fun nextInt(from: Int, until: Int): Int =
        from + nextInt(until - from)
}
