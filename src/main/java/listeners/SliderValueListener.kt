package listeners

import android.widget.TextView
import com.draroza.screenshot.R
import io.apptik.widget.MultiSlider

/**
 * Shows each threshold of the low-storage dialog while its thumb moves: thumb 0 the block level,
 * thumb 1 the warning level, in MB.
 */
class SliderValueListener(
    val blockText: TextView,
    val state: StorageWarningState,
    val warningText: TextView,
) : MultiSlider.OnThumbValueChangeListener {
    override fun onValueChanged(multiSlider: MultiSlider, thumb: MultiSlider.Thumb, thumbIndex: Int, value: Int) {
        if (thumbIndex == 0) {
            blockText.text = state.activity.getString(R.string.block_capturing_storage_text, value)
        } else {
            warningText.text = state.activity.getString(R.string.warning_storage_text, value)
        }
    }
}
