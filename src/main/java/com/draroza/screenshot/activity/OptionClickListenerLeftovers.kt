package com.draroza.screenshot.activity

// Another version's branch of OptionClickListener (any mode but 0), moved out of it: it calls
// MainActivity.handleClick, which this version lacks, and no app code creates such a listener.
internal fun optionClickListenerOtherMode(target: Any) {
    (target as MainActivity).handleClick()
}
