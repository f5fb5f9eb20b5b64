/*
 * Offers six shortcut targets in a dialog and builds the intents that ask a launcher to add a
 * home-screen shortcut. Item taps go to DialogItemClickListener with mode 0, and dismissal goes to
 * CreateShortcutDismissListener. createPinnedShortcut uses ShortcutManager's result intent on
 * Android O and later when pinning is supported. In every other case it uses
 * createLegacyShortcutIntent.
 */
package com.draroza.screenshot.activity

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import app.util.AppUtils as AppContextHelper
import com.draroza.screenshot.R
import androidx.appcompat.app.AppCompatActivity as ActivityContext
import app.screenshot.util.ShortcutBuilders

class CreateShortcutActivity : ActivityContext() {
    val selfRef: CreateShortcutActivity = this

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppContextHelper.initAppContext(this)
        // Array positions are the indices the item listener receives, so reordering changes which
        // entry maps to which index.
        val items = arrayOf<String>(
            getString(R.string.start_service),
            getString(R.string.start_stop_service),
            getString(R.string.stop_service),
            getString(R.string.screenshot),
            getString(R.string.screen_recording),
            getString(R.string.photo_viewer),
        )
        val listener = DialogItemClickListener(this, 0)
        AlertDialog.Builder(this)
            .setItems(items, listener)
            .show()
            .setOnDismissListener(CreateShortcutDismissListener(this))
    }

    companion object {
        const val DEFAULT_MODE: Int = 0

        /**
         * Only returns an intent for the caller to deliver; shortcutId is used only on the pinned
         * path.
         */
        @JvmStatic
        fun createPinnedShortcut(
            context: Context,
            shortcutId: String,
            caption: String,
            shortcut: Intent,
            icon: Int,
        ): Intent {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val shortcutManager = context.getSystemService<ShortcutManager?>(
                    ShortcutManager::class.java
                )
                // A missing ShortcutManager, or a launcher without pin support, falls through to
                // the legacy intent.
                if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported) {
                    // setAction changes the passed intent itself, so the extras added below also
                    // carry ACTION_VIEW.
                    val mSelfIntent: ShortcutInfo =
                        ShortcutBuilders.createBuilder(context, shortcutId)
                            .setIcon(Icon.createWithResource(context, icon))
                            .setShortLabel(caption)
                            .setIntent(shortcut.setAction(Intent.ACTION_VIEW))
                            .build()
                    val intent = shortcutManager.createShortcutResultIntent(mSelfIntent)
                    // The legacy extras are added to the result intent as well, so both forms
                    // carry the same target, name and icon.
                    intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut)
                    intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, caption)
                    intent.putExtra(
                        Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                        Intent.ShortcutIconResource.fromContext(context.applicationContext, icon),
                    )
                    return intent
                }
                return createLegacyShortcutIntent(context, caption, shortcut, icon)
            } else {
                return createLegacyShortcutIntent(context, caption, shortcut, icon)
            }
        }

        /**
         * Builds an INSTALL_SHORTCUT intent that carries the target, name and icon resource; the
         * shortcut keeps whatever action the caller gave it.
         */
        @JvmStatic
        fun createLegacyShortcutIntent(
            context: Context,
            caption: String,
            shortcut: Intent,
            icon: Int,
        ): Intent {
            val intent = Intent()
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut)
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, caption)
            intent.putExtra(
                Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context.applicationContext, icon),
            )
            intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT")
            return intent
        }
    }
}
