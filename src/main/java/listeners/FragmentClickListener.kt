package listeners

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import com.draroza.screenshot.activity.DrawingActivity

/**
 * Buttons of the editor's panels. kind 2 is the text panel's back button: it hides the keyboard
 * and closes the panel without taking the typed text.
 */
class FragmentClickListener(private val fragment: Fragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        if (kind != 2) return
        val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(v.windowToken, 0)
        (fragment.activity as? DrawingActivity)?.closePanelIfOpen()
    }
}
