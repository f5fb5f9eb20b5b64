/*
 * Keeps a mutable copy of the initial key-value state, and pushes each setState value to whatever
 * live or derived holder is registered under that key.
 */
package app.state

import flow.ValueHolder

class StateStore(initialState: Map<String, Any?>) {
    /**
     * Copied, so setState never writes into the caller's initial map.
     */
    val state: MutableMap<String, Any?> = initialState.toMutableMap()
    val stateFlows = mutableMapOf<String, Any?>()
    val liveFlows = mutableMapOf<String, ValueHolder<Any?>>()
    val derivedFlows = mutableMapOf<String, ValueHolder<Any?>>()
    /**
     * Built during construction; state and all three maps are declared above, so they already
     * exist when BundleSaver receives this.
     */
    val handle = BundleSaver(this)

    fun <T> setState(state: T, key: String) {
        this.state[key] = state
        // Keys with no holder only update the map, and stateFlows is not touched here.
        liveFlows[key]?.value = state
        derivedFlows[key]?.value = state
    }
}
