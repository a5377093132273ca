/*
 * Pushes the person screen for the given entity onto the graph's navigator each time it is
 * invoked.
 */
package io.v1d.chathelper.companion

internal class GapsScreenRowAction(
    private val graph: CompanionScreenGraph,
    private val entity: EntitySummary,
) : () -> Unit {
    override fun invoke() {
        graph.navigator.push(graph.personScreen(entity))
    }
}
