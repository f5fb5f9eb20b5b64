package app.crop

// Library branch of CropActionHandler (kind 0: the coroutine semaphore's release on cancellation),
// moved out of it: no app code creates a CropActionHandler of this kind.
internal fun cropActionHandlerLibraryKind(target: Any, p1: Any?, p2: Any?, p3: Any?): Any? {
    val e = p1 as Throwable
    val unit = p2 as Unit
    val continuation = p3
    (target as D4.i).e()
    return Unit
}
