/*
 * Creates a SemaphoreSegment with the given id, previous segment and a zero pointer count; FACTORY
 * is the shared instance.
 */
package app.crop

import kotlinx.coroutines.sync.SemaphoreSegment

internal class SegmentFactoryTwo : Function2<Long, SemaphoreSegment, SemaphoreSegment> {
    override fun invoke(p1: Long, p2: SemaphoreSegment): SemaphoreSegment {
        var a = p2
        return SemaphoreSegment(p1, a, 0)
    }

    companion object {
        val FACTORY = SegmentFactoryTwo()
    }
}
