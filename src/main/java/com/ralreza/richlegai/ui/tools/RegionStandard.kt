/*
 * Describes one region's fee standard: tiers as pairs of numbers, a risk rate and basis text.
 */
package com.ralreza.richlegai.ui.tools

internal data class RegionStandard(
    val tiers: List<Pair<Double, Double>>,
    val riskRate: Double,
    val basis: String,
)
