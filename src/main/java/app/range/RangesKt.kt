package app.range

/** Ensures that this value lies in the specified range [minimumValue]..[maximumValue]. */
fun Float.coerceInFloat(minimumValue: Float, maximumValue: Float): Float {
  if (minimumValue > maximumValue) {
    throw IllegalArgumentException(
        "Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
  }
  if (this < minimumValue) return minimumValue
  if (this > maximumValue) return maximumValue
  return this
}

/** Ensures that this value lies in the specified range [minimumValue]..[maximumValue]. */
fun Int.coerceInInt(minimumValue: Int, maximumValue: Int): Int {
  if (minimumValue > maximumValue) {
    throw IllegalArgumentException(
        "Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
  }
  if (this < minimumValue) return minimumValue
  if (this > maximumValue) return maximumValue
  return this
}

/** Returns a progression that goes over the same range with the given step. */
fun IntRange.step(step: Int): IntProgression {
    if (step > 0 == false) throw IllegalArgumentException("Step must be positive, was: $step.")
    return IntProgression.fromClosedRange(first, last, if (this.step > 0) step else -step)
}

/** Returns a range from this value up to but excluding [end]. */
infix fun Int.until(end: Int): IntRange {
    if (end <= Int.MIN_VALUE) return IntRange.EMPTY
    return IntRange(this, end.dec(), 1)
}
