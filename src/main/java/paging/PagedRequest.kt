/*
 * Abstract base for requests holding an optional continuation token and a correlation id.
 */
package paging

abstract class PagedRequest(
    private val continuationToken: String?,
    private val correlationId: String
)
