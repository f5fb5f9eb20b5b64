package app.functions

import io.reactivex.functions.Consumer

/** A callback that takes one value of any type (an RxJava Consumer). */
interface ValueConsumer : Consumer<Any?>
