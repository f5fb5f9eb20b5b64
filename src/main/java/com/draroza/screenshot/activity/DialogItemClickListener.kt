/*
 * Handles dialog item clicks, and the type value picks the behaviour. For type 0 the target is
 * CreateShortcutActivity: items 0 to 5 each build an intent for ShortcutReceiverActivity with a
 * "type" extra, wrap it through CreateShortcutActivity.createPinnedShortcut with a label and icon,
 * and return it with setResult(RESULT_OK). Any exception shows a failure toast instead. For any
 * other type the target is DrawingActivity, and the clicked index picks a text size that is
 * applied before the dialog is dismissed.
 */
package com.draroza.screenshot.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import app.support.ToastUtils
import com.draroza.screenshot.R
import androidx.appcompat.app.AppCompatActivity

/**
 * type decides which activity class target is cast to in onClick. A target of the wrong class for
 * its type throws ClassCastException at that cast.
 */
class DialogItemClickListener(private val target: AppCompatActivity, private val type: Int): DialogInterface.OnClickListener {

    /**
     * i is the clicked item's index. For type 0 it picks the shortcut kind; for other types it is
     * passed to textSizeOptions.valueAt.
     */
    override fun onClick(di: DialogInterface, i: Int) {
        when(type) {
            0 -> {
                val activity = target as CreateShortcutActivity
                when (i) {
                    0 -> {
                        // Start Service
                        try {
                            // NEW_TASK plus MULTIPLE_TASK let ShortcutReceiverActivity start in a
                            // fresh task. The "type" extra carries the same string that is passed
                            // as the shortcut id below.
                            val startIntent = Intent(activity.selfRef, ShortcutReceiverActivity::class.java)
                                .putExtra("type", "startService")
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)

                            // The id argument reuses the extra's string, so each shortcut kind
                            // always gets the same fixed id.
                            val intent = CreateShortcutActivity.createPinnedShortcut(
                                activity.selfRef, "startService",
                                activity.getString(R.string.start_service),
                                startIntent, R.mipmap.ic_start_service
                            )
                            // Returns the shortcut intent as this activity's result. It is reached
                            // only if createPinnedShortcut did not throw.
                            activity.setResult(Activity.RESULT_OK, intent)
                        } catch (e: Exception) {
                            // If anything above throws, setResult is never reached in this branch
                            // and only the failure toast appears.
                            ToastUtils.showToastResource(R.string.common_failure, false)
                        }
                    }

                    // Built the same way as item 0; only the string, the label and the icon choice
                    // differ.
                    1 -> {
                        // Start / Stop Service
                        try {
                            val startIntent = Intent(activity.selfRef, ShortcutReceiverActivity::class.java)
                                .putExtra("type", "startStopService")
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)

                            val intent = CreateShortcutActivity.createPinnedShortcut(
                                activity.selfRef, "startStopService",
                                activity.getString(R.string.start_stop_service),
                                startIntent, R.mipmap.ic_start_service
                            )
                            activity.setResult(Activity.RESULT_OK, intent)
                        } catch (e: Exception) {
                            ToastUtils.showToastResource(R.string.common_failure, false)
                        }
                    }

                    // Uses ic_stop_service, while items 0 and 1 share ic_start_service.
                    2 -> {
                        // Stop Service
                        try {
                            val startIntent = Intent(activity.selfRef, ShortcutReceiverActivity::class.java)
                                .putExtra("type", "stopService")
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)

                            val intent = CreateShortcutActivity.createPinnedShortcut(
                                activity.selfRef, "stopService",
                                activity.getString(R.string.stop_service),
                                startIntent, R.mipmap.ic_stop_service
                            )
                            activity.setResult(Activity.RESULT_OK, intent)
                        } catch (e: Exception) {
                            ToastUtils.showToastResource(R.string.common_failure, false)
                        }
                    }

                    3 -> {
                        // capture screen
                        try {
                            val startIntent = Intent(activity.selfRef, ShortcutReceiverActivity::class.java)
                                .putExtra("type", "captureScreen")
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)

                            val intent = CreateShortcutActivity.createPinnedShortcut(
                                activity.selfRef, "captureScreen",
                                activity.getString(R.string.screenshot),
                                startIntent, R.mipmap.ic_start_screenshot
                            )
                            activity.setResult(Activity.RESULT_OK, intent)
                        } catch (e: Exception) {
                            ToastUtils.showToastResource(R.string.common_failure, false)
                        }
                    }
                    // Reuses the ic_start_screenshot icon from item 3, with its own id and label.
                    4 -> {
                        // start screen recording
                        try {
                            val startIntent = Intent(activity.selfRef, ShortcutReceiverActivity::class.java)
                                .putExtra("type", "recordingScreen")
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)

                            val intent = CreateShortcutActivity.createPinnedShortcut(
                                activity.selfRef, "recordingScreen",
                                activity.getString(R.string.screen_recording),
                                startIntent, R.mipmap.ic_start_screenshot
                            )
                            activity.setResult(Activity.RESULT_OK, intent)
                        } catch (e: Exception) {
                            ToastUtils.showToastResource(R.string.common_failure, false)
                        }
                    }
                    // Highest handled index: any value above 5 falls to the empty else and sets no
                    // result.
                    5 -> {
                        // open photo-viewer
                        try {

                            val startIntent = Intent(activity.selfRef, ShortcutReceiverActivity::class.java)
                                .putExtra("type", "photoViewer")
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)

                            val intent = CreateShortcutActivity.createPinnedShortcut(
                                activity.selfRef, "photoViewer",
                                activity.getString(R.string.photo_viewer),
                                startIntent, R.mipmap.ic_start_photo_viewer
                            )
                            activity.setResult(Activity.RESULT_OK, intent)
                        } catch (e: Exception) {
                            ToastUtils.showToastResource(R.string.common_failure, false)
                        }
                    }
                    else -> {}
                }
            }
            else -> {
                val activity = target as DrawingActivity
                // i goes straight to valueAt, so the dialog's item order must match the order of
                // textSizeOptions. For example, clicking the third item applies valueAt(2).
                val selectedSize = activity.textSizeOptions.valueAt(i)
                activity.getCanvasView().setTextSize(selectedSize)
                // The size is also stored in drawingSettings, so the setting matches what the
                // canvas now uses.
                activity.drawingSettings.textSize = selectedSize
                // Only this branch calls dismiss explicitly.
                di.dismiss()
            }
        }
    }
}
