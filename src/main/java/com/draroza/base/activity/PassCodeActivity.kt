/*
 * A four-digit passcode keypad whose behaviour depends on a mode read from the launching intent.
 * One shared click listener handles every key: digits go into pinDigits or confirmPin (chosen by
 * the confirming flag) and light the dot views. At four digits, Lock mode asks for a second entry
 * and then compares and saves the two. Confirm and Unlock instead pass the entered string to a
 * delayed runnable. Confirm mode also shows a fingerprint view that closes the screen on success,
 * and Cancel and the back key share the same exit rules.
 */
package com.draroza.base.activity

import android.hardware.fingerprint.FingerprintManager
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.fingerprint.FingerprintAuthCallback
import app.fingerprint.FingerprintView
import app.handlers.ExitAppRunnable
import app.handlers.LockPassCodeRunnable
import app.handlers.MultiTaskRunnable
import app.handlers.PassCodeMode
import app.handlers.ResetPassCodeRunnable
import app.menu.BaseActivity
import com.draroza.base.R
import settings.AppSettings
import util.CloseableUtils

open class PassCodeActivity : BaseActivity() {
    lateinit var titleView: TextView
    lateinit var subtitleView: TextView

    /**
     * Created during construction on the main thread, so the runnables posted here run on the UI
     * thread.
     */
    val handler = Handler()
    /**
     * Only a default; onCreate replaces it from the intent extra when an ordinal matches.
     */
    var mode = PassCodeMode.Confirm
    val pinDigits = IntArray(4)
    val confirmPin = IntArray(4)
    lateinit var dotViews: Array<ImageView>
    /**
     * Digits entered in the current pass, 0..4; used as the index into the digit arrays and
     * dotViews.
     */
    var digitCount = 0
    /**
     * When true, taps fill confirmPin, and a fourth digit in Lock mode triggers the comparison
     * with pinDigits.
     */
    var confirming = false

    final override fun onBackPressed() {
        // Lock and Unlock can simply be closed, while Confirm sends the whole task to the back and
        // posts ExitAppRunnable to run 100 ms later.
        if (mode == PassCodeMode.Lock || mode == PassCodeMode.Unlock) {
            finish()
        } else if (mode == PassCodeMode.Confirm) {
            moveTaskToBack(true)
            handler.postDelayed(ExitAppRunnable(), 100)
        }
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pass_code)
        // A missing extra reads as 2, which is matched against enum ordinals; if no ordinal
        // matches, mode keeps its Confirm default.
        val passcodeModeInt = intent.getIntExtra("mode", 2)
        for (passcodeMode in PassCodeMode.values()) {
            if (passcodeMode.ordinal == passcodeModeInt) {
                mode = passcodeMode
                break
            }
        }
        if (mode == PassCodeMode.Lock || mode == PassCodeMode.Unlock) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        titleView = findViewById(R.id.titleView)
        subtitleView = findViewById(R.id.subtitleView)
        dotViews = arrayOf(
            findViewById(R.id.dot0),
            findViewById(R.id.dot1),
            findViewById(R.id.dot2),
            findViewById(R.id.dot3),
        )
        // Every key, including Cancel and Back, shares one listener that tells them apart by view
        // id.
        val listener = digitClickListener
        findViewById<View>(R.id.digit0).setOnClickListener(listener)
        findViewById<View>(R.id.digit1).setOnClickListener(listener)
        findViewById<View>(R.id.digit2).setOnClickListener(listener)
        findViewById<View>(R.id.digit3).setOnClickListener(listener)
        findViewById<View>(R.id.digit4).setOnClickListener(listener)
        findViewById<View>(R.id.digit5).setOnClickListener(listener)
        findViewById<View>(R.id.digit6).setOnClickListener(listener)
        findViewById<View>(R.id.digit7).setOnClickListener(listener)
        findViewById<View>(R.id.digit8).setOnClickListener(listener)
        findViewById<View>(R.id.digit9).setOnClickListener(listener)
        findViewById<View>(R.id.buttonCancel).setOnClickListener(listener)
        findViewById<View>(R.id.buttonBack).setOnClickListener(listener)
        if (mode == PassCodeMode.Lock) {
            titleView.setText(R.string.set_passcode_mode_lock)
            subtitleView.setText(R.string.enter_passcode_twice)
        } else if (mode == PassCodeMode.Confirm) {
            titleView.setText(R.string.set_passcode_mode_confirm)
            subtitleView.setText(R.string.enter_passcode_confirm)
        } else if (mode == PassCodeMode.Unlock) {
            titleView.setText(R.string.passcode_require_unlock)
            subtitleView.setText(R.string.enter_passcode_confirm)
        }
        // Only Confirm mode gets fingerprint entry; the inflated layout starts GONE, and a
        // successful authentication finishes the activity.
        if (mode == PassCodeMode.Confirm) {
            val fingerContainer = findViewById<LinearLayout>(R.id.fingerContainer)
            val fingerView = FingerprintView(this, null, 0, 0)
            val view = LayoutInflater.from(this).inflate(R.layout.layout_fingerprint, null)
            fingerView.container = view
            val fingerprintManager = getSystemService(FingerprintManager::class.java)
            val imageView: ImageView = view.findViewById(R.id.imageView)
            val errorTextView: TextView = view.findViewById(R.id.textView)
            val authCallback = FingerprintAuthCallback(fingerprintManager, imageView, errorTextView)
            fingerView.authCallback = authCallback
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            fingerView.addView(view, layoutParams)
            view.visibility = View.GONE
            fingerView.setOnAuthenticated { finish() }
            fingerContainer.addView(fingerView)
        }
    }

    /**
     * A button's index here is the digit it enters, so digit7 at index 7 yields 7.
     */
    val digitButtonIds = intArrayOf(
        R.id.digit0,
        R.id.digit1,
        R.id.digit2,
        R.id.digit3,
        R.id.digit4,
        R.id.digit5,
        R.id.digit6,
        R.id.digit7,
        R.id.digit8,
        R.id.digit9,
    )

    val digitClickListener = View.OnClickListener { v ->
        if (v.id == R.id.buttonCancel) {
            if (mode == PassCodeMode.Lock || mode == PassCodeMode.Unlock) {
                finish()
            } else if (mode == PassCodeMode.Confirm) {
                moveTaskToBack(true)
                handler.postDelayed(ExitAppRunnable(), 100)
            }
        } else if (v.id == R.id.buttonBack) {
            // Backspace lowers the count first and then grays the dot at the new count, e.g. with
            // 3 digits entered the count becomes 2 and dot2 turns gray.
            if (digitCount > 0) {
                digitCount--
            }
            if (digitCount >= 0) {
                dotViews[digitCount].setImageResource(R.drawable.circle_gray)
            }
        } else {
            val buttonId = v.id
            // Taps are ignored once four digits are entered, until a runnable or the Lock branch
            // resets the count.
            if (digitCount >= 4) {
                return@OnClickListener
            }
            var pinDigit = 0
            // A linear search maps the tapped view id to its digit value.
            for (i in 0..digitButtonIds.size) {
                if (buttonId == digitButtonIds[i]) {
                    pinDigit = i
                    break
                }
            }
            if (confirming) {
                confirmPin[digitCount] = pinDigit
            } else {
                pinDigits[digitCount] = pinDigit
            }
            dotViews[digitCount].setImageResource(R.drawable.circle_white)
            digitCount++
            if (mode == PassCodeMode.Lock && digitCount == 4 && confirming) {
                var isSame = true
                var key = ""
                for (i in 0..3) {
                    if (pinDigits[i] != confirmPin[i]) {
                        isSame = false
                        break
                    }
                    key += pinDigits[i].toString()
                }
                if (isSame) {
                    // The enabled flag and the passcode are stored together just before the screen
                    // closes.
                    AppSettings.enabledPasscode.value = CloseableUtils.isNotEmpty(key)
                    AppSettings.userPasscode.value = key
                    finish()
                } else {
                    // On a mismatch nothing is saved, and ResetPassCodeRunnable runs after 200 ms.
                    handler.postDelayed(ResetPassCodeRunnable(this@PassCodeActivity), 200)
                }
            } else if (digitCount == 4) {
                // After the first Lock pass the count restarts at 0 and the subtitle asks for the
                // code again, while LockPassCodeRunnable runs after 200 ms.
                if (mode == PassCodeMode.Lock) {
                    subtitleView.setText(R.string.enter_passcode_confirm)
                    digitCount = 0
                    handler.postDelayed(LockPassCodeRunnable(this@PassCodeActivity), 200)
                } else {
                    // Digits 5, 0, 7, 1 become "5071", which MultiTaskRunnable receives after 200
                    // ms.
                    var inputPin = ""
                    for (i in 0..3) {
                        inputPin += pinDigits[i].toString()
                    }
                    handler.postDelayed(MultiTaskRunnable(this@PassCodeActivity, inputPin), 200)
                }
            }
        }
    }
}
