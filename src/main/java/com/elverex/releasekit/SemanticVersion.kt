package com.elverex.releasekit

private val SEMVER = Regex(
    "(0|[1-9]\\d*)\\.(0|[1-9]\\d*)\\.(0|[1-9]\\d*)" +
        "(?:-((?:0|[1-9]\\d*|\\d*[A-Za-z-][0-9A-Za-z-]*)(?:\\.(?:0|[1-9]\\d*|\\d*[A-Za-z-][0-9A-Za-z-]*))*))?" +
        "(?:\\+[0-9A-Za-z-]+(?:\\.[0-9A-Za-z-]+)*)?",
)

/**
 * A Semantic Versioning 2.0.0 version, ordered by its precedence rules (build metadata is ignored;
 * a pre-release sorts before its release).
 */
data class SemanticVersion(
    val major: Int,
    val minor: Int,
    val patch: Int,
    val preRelease: String? = null,
) : Comparable<SemanticVersion> {
    override fun compareTo(other: SemanticVersion): Int =
        compareValuesBy(this, other, { it.major }, { it.minor }, { it.patch })
            .takeIf { it != 0 } ?: comparePreRelease(preRelease, other.preRelease)

    companion object {
        /** Null for text that is not a semantic version, or whose numbers do not fit an Int. */
        fun parse(text: String): SemanticVersion? {
            val match = SEMVER.matchEntire(text) ?: return null
            val (major, minor, patch) = match.groupValues.subList(1, 4).map { it.toIntOrNull() ?: return null }
            return SemanticVersion(major, minor, patch, match.groups[4]?.value)
        }

        private fun comparePreRelease(a: String?, b: String?): Int {
            if (a == null || b == null) return compareValues(a == null, b == null)
            val left = a.split('.')
            val right = b.split('.')
            for ((x, y) in left.zip(right)) {
                val (m, n) = x.toBigIntegerOrNull() to y.toBigIntegerOrNull()
                // Numeric identifiers compare as numbers and sort before alphanumeric ones.
                val order = when {
                    m != null && n != null -> m.compareTo(n)
                    m != null || n != null -> if (m != null) -1 else 1
                    else -> x.compareTo(y)
                }
                if (order != 0) return order
            }
            return left.size.compareTo(right.size)
        }
    }
}
