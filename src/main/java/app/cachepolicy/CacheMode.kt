/*
 * Three cache strategies are defined, and the companion privately keeps HASH_MAP as the default.
 */
package app.cachepolicy

enum class CacheMode {
    SPARSE_ARRAY,

    HASH_MAP,

    NO_CACHE;

    companion object {
        private val defaultMode = HASH_MAP
    }
}
