/*
 * Shows the app's main settings screen, saves each row's choice to ScreenshotSettings, and starts
 * the capture service after taking the user through notification, storage, overlay and
 * screen-capture consent. Each row's value is reloaded from ScreenshotSettings in onResume.
 * Visibility comes from two structures filled in onCreate: groupedViews ties dependent rows to a
 * parent toggle, and modeHiddenViews lists rows the minimised mode removes. Permission answers
 * return through interceptPermissionResult and system-screen results through onActivityResult,
 * both keyed by request codes, and each path continues towards startCaptureFlow or
 * startOverlayService. A local broadcast receiver, the overlay service binder and the event bus
 * keep the start button, the accessibility row and the ad rows matched to the service and to
 * purchases; all three are set up in onCreate and released in onDestroy.
 */
package com.draroza.screenshot.activity

import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.media.projection.MediaProjectionConfig
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.MediaStore
import android.provider.Settings
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.Base64
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.TooltipCompat
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.draroza.base.annotation.Click
import com.draroza.base.annotation.ViewById
import com.draroza.base.view.ActionHandler
import com.draroza.base.view.CommonSettingsView
import com.draroza.screenshot.R
import com.draroza.screenshot.service.CaptureService
import com.draroza.screenshot.service.MyAccessibilityService
import com.draroza.screenshot.service.OverlayServiceBinder
import com.draroza.screenshot.service.OverlayWindowService
import gun0912.tedimagepicker.builder.TedImagePicker
import io.apptik.widget.MultiSlider
import app.viewer.DialogClickListener
import app.viewer.MultiActionClickListener
import app.ads.AdContainer
import app.ads.Callback
import ads.AdInitializer
import ads.BannerAdContainer
import app.ads.NativeAdHolder as NativeAdContainer
import ads.OpenAppAdShowingEvent
import app.util.AppUtils
import app.screenshot.AppLabel
import app.billing.BillingManager
import billing.PurchaseItemCompletedEvent
import billing.PurchaseRefundedEvent
import app.billing.RefundChecker
import camera.ImageCaptureHelper
import app.capture.CaptureManager
import app.capture2.CommonUtils2
import app.capture2.CommonUtils
import app.capture2.DelegatingCallback
import app.capture2.ActionRunnable as MainStartupRunnable
import app.capture2.RemoteConfigManager
import common.UpdateChecker
import app.screenshot.util.AppFlags
import app.screenshot.util.ScreenshotSettings
import app.screenshot.util.ScreenshotUtils
import app.screenshot.util.TextWatermark
import app.dialog2.ChoiceList
import app.dialog2.DialogHelper
import app.dialog2.InputDialogBuilder
import events.EventHandler
import executor.BackgroundExecutor
import app.listeners.ContextHolder
import listeners.ControlOptionClickListener
import app.listeners.ImageSaveClickListener
import app.listeners.ImageZoomClickListener
import app.listeners.MainMenuClickListener
import listeners.NotificationOptionClickListener
import listeners.NotificationToggleClickListener
import app.listeners.NotificationUpdater
import listeners.OverlayIcon
import listeners.OverlayIconDialogListener
import listeners.OverlayIconSelectListener
import app.listeners.PhotoClickListener
import app.listeners.PopupMenuClickListener
import listeners.SliderValueListener
import listeners.StorageWarningState
import app.listeners.MultiActionClickListener as ToggleOptionClickListener
import permissions.PermissionRequest
import permissions.PermissionUtils
import prefs.AppPrefs
import settings.SettingItem
import startup.StartupLoader
import startup.StartupState
import app.support.ImageUtils
import app.support.LicenseVerifier
import app.support.ActivityFinisher
import app.support.ScreenUtils
import app.support.ToastUtils
import kotlin.Triple
import app.support.ViewBinder
import app.support.ViewHelper as ViewUtils
import concurrent.task.CommonExecutors
import tasks.Events
import app.menu.BaseActivity
import unnamed.OpenSourceClickListener
import widget.TitleTextView
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.text.DateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

class MainActivity : BaseActivity() {
  /**
   * Serves the developer-apps row, which hands its title and URL parameters to handleAction.
   */
  val actionHandler = ActionHandler(this)

  @ViewById(R.id.open_source)
  lateinit var openSourceView: CommonSettingsView

  @ViewById(R.id.exclude_status_bar_view)
  lateinit var excludeStatusBarView: CommonSettingsView

  @ViewById(R.id.destination_flag_view)
  lateinit var directoryNameView: CommonSettingsView

  @ViewById(R.id.filename_prefix_view)
  lateinit var filenamePrefixView: CommonSettingsView

  @ViewById(R.id.image_format_view)
  lateinit var imageFileTypeView: CommonSettingsView

  @ViewById(R.id.image_quality_view)
  lateinit var imageFileQualityView: CommonSettingsView

  @ViewById(R.id.capture_by_shaking_view)
  lateinit var captureByShakingView: CommonSettingsView

  @ViewById(R.id.capture_by_access_view)
  lateinit var captureByAccessView: CommonSettingsView

  @ViewById(R.id.capture_delay_view)
  lateinit var delayBeforeCaptureView: CommonSettingsView

  @ViewById(R.id.action_after_capture)
  lateinit var actionAfterCaptureView: CommonSettingsView

  @ViewById(R.id.start_service_view)
  lateinit var startServiceView: TextView

  @ViewById(R.id.rate_app)
  lateinit var appRatingView: CommonSettingsView

  @ViewById(R.id.start_up)
  lateinit var startServiceOnBootupView: CommonSettingsView

  @ViewById(R.id.show_notification_screenshot)
  lateinit var showNotificationScreenshotView: CommonSettingsView

  @ViewById(R.id.png_has_alpha)
  lateinit var pngHasAlphaView: CommonSettingsView

  /**
   * Holds the open remove-ads dialog so onPurchaseItemCompleted can close it when a purchase
   * finishes; that handler also sets it back to null.
   */
  @JvmField
  var removeAdsDialog: AlertDialog? = null
  /**
   * Set in onCreate to either a native or a banner container, so it is null until then and
   * callbacks reach it with a safe call.
   */
  var adContainer: AdContainer? = null

  @ViewById(R.id.lock_overlay_icon_view)
  lateinit var lockOverlayIconView: CommonSettingsView

  @ViewById(R.id.overlay_icon_size_view)
  lateinit var overlayIconSizeView: CommonSettingsView

  @ViewById(R.id.overlay_icon_alpha_view)
  lateinit var overlayIconAlphaView: CommonSettingsView

  @ViewById(R.id.overlay_icon_long_press_action)
  lateinit var longPressIconView: CommonSettingsView

  @ViewById(R.id.control_notification_options_view)
  lateinit var controlNotificationOptionsView: CommonSettingsView

  @ViewById(R.id.create_shortcut_view)
  lateinit var createShortcutView: CommonSettingsView

  @ViewById(R.id.developer_other_apps_view)
  lateinit var developerAnotherAppsView: CommonSettingsView

  @ViewById(R.id.donate_paypal_view)
  lateinit var donatePaypalView: CommonSettingsView

  @ViewById(R.id.remove_ads_view)
  lateinit var removeAdsView: CommonSettingsView

  /**
   * Maps each parent toggle row to the rows shown only while that parent is on. It is a
   * LinkedHashMap because order matters: refreshVisibility walks it in insertion order, so
   * showOverlayIconView, which can hide lockOverlayIconView, is handled before
   * lockOverlayIconView's own group is checked.
   */
  val groupedViews = LinkedHashMap<CommonSettingsView, HashSet<CommonSettingsView>>()
  /**
   * Rows and containers removed while the minimise-settings preference is on;
   * updateDependentVisibility also checks it, so a dependent row stays hidden in that mode even
   * when its parent is on.
   */
  val modeHiddenViews = HashSet<View>()

  /**
   * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy; it keeps the
   * start button and the accessibility row in step with service and accessibility changes while
   * this screen exists.
   */
  val actionReceiver: BroadcastReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      if ("ACTION_SERVICE_ON_CREATE" == intent.action) {
        updateServiceButton(true)
      } else if ("ACTION_SERVICE_ON_DESTROY" == intent.action) {
        updateServiceButton(false)
      } else if ("ACTION_ACCESSIBILITY_STATE_CHANGED" == intent.action) {
        refreshAccessibilityRow()
      }
    }
  }

  @ViewById(R.id.overlay_icon_view)
  lateinit var showOverlayIconView: CommonSettingsView

  @ViewById(R.id.capture_by_shaking_sensitivity)
  lateinit var shakingSensitivityView: CommonSettingsView

  @ViewById(R.id.change_language_view)
  lateinit var changeLanguageView: CommonSettingsView

  @ViewById(R.id.toast_duration)
  lateinit var toastDurationView: CommonSettingsView

  @ViewById(R.id.show_overlay_folder)
  lateinit var showOverlayFolderView: CommonSettingsView

  @ViewById(R.id.image_resize_view)
  lateinit var imageResizeView: CommonSettingsView

  @ViewById(R.id.dark_mode_view)
  lateinit var darkModeView: CommonSettingsView

  @ViewById(R.id.show_photoviewer_icon_below_overlay_view)
  lateinit var showPhotoviewerIconBelowOverlayView: CommonSettingsView

  @ViewById(R.id.show_confirm_when_hardware_shortcut_view)
  lateinit var showConfirmWhenHardwareShortcutView: CommonSettingsView

  @ViewById(R.id.show_confirm_when_editor_saving)
  lateinit var showConfirmWhenEditorSavingView: CommonSettingsView

  @ViewById(R.id.home_button_long_pressed)
  lateinit var homeButtonLongPressSettingsView: CommonSettingsView

  @ViewById(R.id.vibrate_when_capture)
  lateinit var vibrateWhenCaptureView: CommonSettingsView
  /**
   * Both are assigned in onCreateOptionsMenu; toggleMenuItem is retitled after every minimise
   * toggle, and hiddenMenuItem is assigned only when the update-notice item is hidden.
   */
  lateinit var hiddenMenuItem: MenuItem
  lateinit var toggleMenuItem: MenuItem

  /**
   * Kept from launchCamera until the camera result arrives, because onActivityResult reads the
   * saved photo path from it.
   */
  var photoCapture: ImageCaptureHelper? = null
  var updateChecker: UpdateChecker? = null

  @ViewById(R.id.append_appid_to_filename_view)
  lateinit var appendAppIdTofFilenameView: CommonSettingsView

  @ViewById(R.id.save_location_alert_view)
  lateinit var lowStorageWarningView: CommonSettingsView

  /**
   * Items are listed in display order, while the stored value is the second argument: the
   * open-viewer action is value 3 but comes last. Labels are looked up by value, so reordering
   * items leaves stored settings intact. Value 1, the toast action, is the one
   * updateDependentVisibility treats as turning the toast-duration row on.
   */
  @JvmField
  val actionAfterCaptureOptions = ChoiceList.ChoiceListBuilder()
      .addResItem(R.string.action_none, 0)
      .addResItem(R.string.action_after_capture_toast, 1)
      .addResItem(R.string.action_after_capture_preview, 2)
      .addResItem(R.string.action_after_capture_crop, 4)
      .addResItem(R.string.action_after_capture_drawing, 5)
      .addResItem(R.string.action_after_capture_open_viewer, 3)
      .build()

  /**
   * Values are milliseconds kept in delayBeforeCapture; onResume turns the stored value back into
   * its label.
   */
  @JvmField
  val delayBeforeCaptureOptions = ChoiceList.ChoiceListBuilder()
      .addResItem(R.string.seconds_3, 3000)
      .addResItem(R.string.seconds_2, 2000)
      .addResItem(R.string.seconds_1_5, 1500)
      .addResItem(R.string.second_1, 1000)
      .addResItem(R.string.seconds_0_5, 500)
      .addResItem(R.string.no_delay, 0)
      .build()

  /**
   * Display order and stored values differ (2, 1, 0, 3, 4), so onResume finds the label by the
   * stored iconSizeType value and not by position.
   */
  @JvmField
  val iconSizeOptions = ChoiceList.ChoiceListBuilder()
      .addResItem(R.string.icon_size1, 2)
      .addResItem(R.string.icon_size2, 1)
      .addResItem(R.string.icon_size3, 0)
      .addResItem(R.string.icon_size4, 3)
      .addResItem(R.string.icon_size5, 4)
      .build()

  /**
   * Each Triple holds a literal label, no resource id (0) and the stored type number. HEIF (3) and
   * AVIF (4) are added only when their AppFlags are set, so on other devices those type numbers
   * are absent from the list.
   */
  @JvmField
  val imageFileTypeOptions = run {
    val choices = ArrayList<Triple<String?, Int, Int>>()
    choices.add(Triple("PNG", 0, 0))
    choices.add(Triple("JPG", 0, 1))
    choices.add(Triple("WEBP", 0, 2))
    if (AppFlags.heifSupported) {
      choices.add(Triple("HEIF", 0, 3))
    }
    if (AppFlags.avifSupported) {
      choices.add(Triple("AVIF", 0, 4))
    }
    ChoiceList(choices)
  }

  /**
   * The label comes from the resource in the middle slot and the stored sensitivity from the last
   * slot; onClickShakingSensitivity converts between dialog index and stored value with indexOf
   * and getValue.
   */
  val shakingChoices = ChoiceList(
      arrayListOf(
          Triple<String?, Int, Int>(null, R.string.shaking_sensitivity2, 12),
          Triple<String?, Int, Int>(null, R.string.shaking_sensitivity1, 11),
          Triple<String?, Int, Int>(null, R.string.shaking_sensitivity3, 10)
      )
  )

  /**
   * Durations in milliseconds stored in toastDurationMillis.
   */
  val toastDurationChoices = ChoiceList.ChoiceListBuilder()
      .addResItem(R.string.seconds_3, 3000)
      .addResItem(R.string.seconds_2, 2000)
      .addResItem(R.string.second_1, 1000)
      .addResItem(R.string.seconds_0_5, 500)
      .addResItem(R.string.seconds_0_2, 200)
      .build()

  /**
   * Listed as off (0), on (2), follow system (1), so the on option is stored as 2 even though it
   * is shown second.
   */
  val darkModeChoices = ChoiceList(
      arrayListOf(
          Triple<String?, Int, Int>(null, R.string.dark_mode_off, 0),
          Triple<String?, Int, Int>(null, R.string.dark_mode_on, 2),
          Triple<String?, Int, Int>(null, R.string.dark_mode_follow_system, 1)
      )
  )

  /**
   * The second-mode action is added last and only when overlays are available, so the other
   * entries keep the same positions with or without it.
   */
  @JvmField
  val longPressChoices = ChoiceList.ChoiceListBuilder()
      .addResItem(R.string.action_none, 0)
      .addResItem(R.string.long_press_action_first, ScreenshotSettings.firstMode)
      .addResItem(R.string.long_press_action_third, ScreenshotSettings.thirdMode)
      .addResItem(R.string.long_press_action_fourth, ScreenshotSettings.fourthMode)
      .addResItem(R.string.stop_service_label, ScreenshotSettings.fifthMode)
      .addItemIf(
          R.string.long_press_action_second,
          ScreenshotSettings.secondMode,
          AppFlags.overlayAvailable
      )
      .build()

  /**
   * Both are built in onCreate: the resize labels need the real screen size, and the exclusion
   * options depend on whether a navigation bar exists. onResume reads both, which relies on
   * onCreate having run first.
   */
  lateinit var imageResizeChoices: ChoiceList
  lateinit var excludeStatusBarChoices: ChoiceList
  var hasNavigationBar = false

  /**
   * Gives access to the running overlay service so setting changes can reach it through its
   * service property; it is bound in onCreate and in startOverlayService and unbound in onDestroy.
   */
  @JvmField
  val overlayServiceBinder = OverlayServiceBinder(this)
  @JvmField
  var billingManager: BillingManager? = null
  /**
   * Passed to the native ad container; when called, it hides the current ad.
   */
  val jobSchedulingHolder = Callback { adContainer?.hideAd() }
  /**
   * When startedFromAutoActivate is set, startOverlayService finishes the activity unless this
   * flag is true.
   */
  var finishAfterRun: Boolean = false
  /**
   * spanTitle takes its labels from here by value 0–3, and onResume shows the label of the stored
   * append flag.
   */
  @JvmField
  val appendAppIdChoices = ChoiceList(
      arrayListOf(
          Triple<String?, Int, Int>(null, R.string.append_appid_none, 0),
          Triple<String?, Int, Int>(null, R.string.append_appid_last, 1),
          Triple<String?, Int, Int>(null, R.string.append_appid_first_last, 2),
          Triple<String?, Int, Int>(null, R.string.append_appid, 3)
      )
  )

  /**
   * Positions line up with values 0–11 of languageChoices, so the index found for a stored code
   * serves as both the choice value and the label index.
   */
  @JvmField
  val languageCodes = arrayOf("", "en", "ar", "de", "es", "fr", "in", "ja", "ko", "ru", "tr", "zh")
  val languageChoices =
      ChoiceList.ChoiceListBuilder()
          .addTextItem(0, "System Default")
          .addTextItem(1, "English")
          .addTextItem(2, "العربية")
          .addTextItem(3, "Deutsch")
          .addTextItem(4, "Español")
          .addTextItem(5, "Français")
          .addTextItem(6, "Bahasa Indonesia")
          .addTextItem(7, "日本語")
          .addTextItem(8, "한국어")
          .addTextItem(9, "Русский")
          .addTextItem(10, "Türkçe")
          .addTextItem(11, "简体中文")
          .build()

  /**
   * Counts long presses on the remove-ads row. It only grows, so from the third long press on,
   * every long press opens the promotion key dialog while ads are not removed.
   */
  var promoTapCount = 0
  var isXiaomi: Boolean = false
  /**
   * Set when the launch Intent has auto_activate. It holds back the startup dialogs and the guide
   * dialog, skips the overlay-resume broadcast in onResume, and makes startOverlayService close
   * the screen.
   */
  var startedFromAutoActivate = false

  /**
   * Builds a two-line choice entry: the append-mode label, then a sample file name drawn at 60%
   * size in the gray color. For a label of 4 characters and a name of 5, the text has 10
   * characters and both spans cover positions 5 to 10.
   */
  fun spanTitle(resId: Int, name: String): SpannableString {
    val s = "${appendAppIdChoices.getLabel(resId)}\n$name"
    val spannable = SpannableString(s)
    // The name is placed last, so its start is the total length minus the name's length; this
    // stays correct when the name itself holds a newline, as the previews for modes 2 and 3 do.
    val start = spannable.length - name.length
    val end = spannable.length
    spannable.setSpan(RelativeSizeSpan(0.6f), start, end, 0)
    spannable.setSpan(ForegroundColorSpan(resources.getColor(R.color.gray_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    return spannable
  }

  /**
   * Adds a store-specific note in parentheses for the two store build flags; other builds get the
   * plain denial text.
   */
  fun buildPermissionMessage(): String {
    var message = getString(R.string.permission_denied_text)
    val suffix = when {
      AppFlags.isStoreBuildA -> getString(R.string.google_permission_denied_text)
      AppFlags.isStoreBuildB -> getString(R.string.huawei_permission_denied_text)
      else -> null
    }
    if (!TextUtils.isEmpty(suffix)) message = "$message ($suffix)"
    return message
  }

  /**
   * Routes runtime permission answers by request code. 108 (notification permission from
   * requestStartPermissions) moves on to the storage request only if notifications are now
   * enabled; 103 (storage for starting the service) moves on to the overlay check; 105 and 106
   * open the camera or the gallery when granted; 107 only explains a denial. Denials with
   * anyDenied set offer the app settings page, and the others show a plain message.
   */
  override fun interceptPermissionResult(request: PermissionRequest): Boolean {
    // Answers for another activity are refused so the base class can deal with them.
    if (request.activity !== this) return false
    val requestCode = request.requestCode
    // Handled only on Android 13 and later, where the notification permission exists; on older
    // versions this code does nothing.
    if (requestCode == 108) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
          // When requestPermissions returns true the storage permissions can be used now;
          // otherwise the answer comes back here as code 103.
          if (PermissionUtils.requestPermissions(this, storagePermissions, 103)) {
            checkOverlayThenCapture()
          }
        } else {
          // Notifications are still off, so the user is offered the system settings through
          // NotificationPermissionClickListener in mode 1; the dialog cannot be cancelled by back.
          AlertDialog.Builder(activity)
              .setTitle(R.string.auto_capture_permission_title)
              .setMessage(R.string.auto_capture_permission_hint)
              .setNegativeButton(R.string.cancel, null)
              .setPositiveButton(R.string.open_settings, NotificationPermissionClickListener(this, 1))
              .setCancelable(false)
              .show()
        }
      }
    } else {
      val granted = request.allGranted
      if (requestCode == 103) {
        if (granted) {
          checkOverlayThenCapture()
        } else {
          AlertDialog.Builder(activity)
              .setMessage(buildPermissionMessage())
              .setNegativeButton(R.string.cancel, null)
              .setPositiveButton(R.string.open_settings, MainPermissionClickListener(this, 0))
              .setCancelable(false)
              .show()
        }
      } else {
        val anyDenied = request.anyDenied
        // Codes other than 103 and 108 arrive here; the inner branch covers 107, and the else-if
        // below covers 105 and 106 together.
        if (requestCode != 105 && requestCode != 106) {
          if (requestCode == 107 && !granted) {
            // The settings button opens the app page with code 104, whose activity result rechecks
            // the storage permissions and resumes the start flow.
            if (anyDenied) {
              DialogHelper.showConfirmDialog(
                  activity,
                  null,
                  buildPermissionMessage(),
                  null,
                  DialogInterface.OnClickListener { _, _ -> PermissionUtils.openAppSettings(this, 104) }
              ).setCancelable(false)
            } else {
              DialogHelper.showMessageDialog(activity, buildPermissionMessage(), null)
                  .setCancelable(false)
            }
          }
        } else if (granted) {
          if (requestCode == 105) {
            launchCamera()
          } else {
            openGallery()
          }
        } else if (anyDenied) {
          // Here the settings page is opened with code 0, so coming back from it starts nothing by
          // itself.
          DialogHelper.showConfirmDialog(
              activity,
              null,
              buildPermissionMessage(),
              null,
              DialogInterface.OnClickListener { _, _ -> PermissionUtils.openAppSettings(this, 0) }
          ).setCancelable(false)
        } else {
          DialogHelper.showMessageDialog(activity, buildPermissionMessage(), null)
              .setCancelable(false)
        }
      }
    }
    // Every answer addressed to this activity counts as handled, including codes none of the
    // branches above match.
    return true
  }

  /**
   * Returns the state at call time. When the permission is missing and startSettingAutomatically
   * is true, it also opens the system overlay page but still returns false; the caller's flow
   * resumes in onActivityResult under REQUEST_OVERLAY_PERMISSION. A failure to open that page
   * shows an error toast.
   */
  fun checkOverlayPermission(startSettingAutomatically: Boolean): Boolean {
    val hasPermission = Settings.canDrawOverlays(this)
    if (!hasPermission && startSettingAutomatically) {
      val intent = Intent(
          Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
          Uri.parse("package:$packageName")
      )
      try {
        startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION)
      } catch (e: Exception) {
        ToastUtils.showToastResource(R.string.error_unknown, false)
      }
    }
    return hasPermission
  }

  /**
   * Returns whether a dialog was shown. It is skipped while the activity is going away, after an
   * auto-activated launch, or once the never-again flag is set, unless ignoreCheckbox forces it,
   * as the settings row does. Only the forced dialog can be cancelled.
   */
  fun showXiaomiPermissionDialog(ignoreCheckbox: Boolean): Boolean {
    if (!isDestroyedOrFinishing() && !startedFromAutoActivate && (ignoreCheckbox || !ScreenshotSettings.neverAgainXioamiGuide.getValue())) {
      val msg = getString(R.string.permission_xiaomi_guide) + "\n\n(Other permissions > Display pop-up windows while running in the background)"
      AlertDialog.Builder(this)
          .setTitle(R.string.permission_xiaomi_title)
          .setMessage(msg)
          .setNeutralButton(R.string.ok, MainActivityNoOpDialogListener(this))
          .setNegativeButton(
              R.string.open_settings,
              DialogInterface.OnClickListener { _, _ ->
                ScreenshotSettings.neverAgainXioamiGuide.setValue(true)
                // Version 9 and later open the vendor permission-editor activity in a new task
                // with this package as an extra; older versions fall back to the standard app
                // details page. Both buttons set the never-again flag first, so the automatic
                // dialog stops after either one.
                val context: Context = activity
                if (CommonUtils.readMiuiVersion() >= 9) {
                  // MIUI keeps the background pop-up permission in its own editor
                  val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
                  intent.setClassName(
                      "com.miui.securitycenter",
                      "com.miui.permcenter.permissions.PermissionsEditorActivity"
                  )
                  intent.putExtra("extra_pkgname", context.packageName)
                  intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                  try {
                    context.startActivity(intent)
                  } catch (e: ActivityNotFoundException) {
                    ToastUtils.showToastResource(R.string.error_activity_not_found, false)
                  }
                } else {
                  try {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.fromParts("package", context.packageName, null)
                    context.startActivity(intent)
                  } catch (e: Exception) {
                    ToastUtils.showToastResource(R.string.error_activity_not_found, false)
                  }
                }
              })
          .setPositiveButton(
              R.string.help,
              DialogInterface.OnClickListener { _, _ ->
                ScreenshotSettings.neverAgainXioamiGuide.setValue(true)
                // A missing browser is ignored here without a toast, unlike the settings button,
                // which reports a missing activity.
                try {
                  val intent = Intent(Intent.ACTION_VIEW)
                  intent.data = Uri.parse("https://help.example/2022/08/22/additional-settings-for-xiaomi-devices/")
                  this@MainActivity.startActivity(intent)
                } catch (e2: ActivityNotFoundException) {
                }
              })
          .setCancelable(ignoreCheckbox)
          .show()
      return true
    }
    return false
  }

  /**
   * Creates the target file first and passes a content URI for it to the camera app through
   * EXTRA_OUTPUT, so the full image is written to that file instead of being returned in the
   * result Intent. The helper is kept in photoCapture for onActivityResult. A failure to create
   * the file, or no app resolving the capture intent, shows the unknown-error toast.
   */
  fun launchCamera() {
    val imageCapture = ImageCaptureHelper()
    imageCapture.activity = this
    photoCapture = imageCapture
    val readImageIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
    if (readImageIntent.resolveActivity(packageManager) != null) {
      val photoFile: File
      try { photoFile = imageCapture.createImageFile() } catch (e: IOException) {
        ToastUtils.showToastResource(R.string.error_unknown, false)
        return
      }
      // The authority must match a FileProvider declared for the app, or getUriForFile throws.
      val fileProvider = FileProvider.getUriForFile(this, "com.draroza.screenshot.fileprovider", photoFile)
      readImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileProvider)
      startActivityForResult(readImageIntent, REQUEST_IMAGE_CAPTURE)
      return
    }
    ToastUtils.showToastResource(R.string.error_unknown, false)
  }

  /**
   * Shown when the launch Intent has enable_accessibility; it offers accessibility settings, an
   * immediate start or app settings, and does nothing when overlays are unavailable.
   */
  fun showStartupHint() {
    if (!AppFlags.overlayAvailable) return
    AlertDialog.Builder(this)
        .setTitle(R.string.title_information)
        .setMessage(R.string.enable_accessibility_service_option)
        .setNegativeButton(R.string.open_accessibility_settings, MainDialogClickListener(this, 1))
        .setPositiveButton(R.string.start_now, ActivityDialogClickListener(this, 0))
        .setNeutralButton(R.string.open_settings, MainPermissionClickListener(this, 0))
        .show()
  }

  fun openGallery() {
    // The picker opens only when requestPermissions returns true; otherwise the grant arrives in
    // interceptPermissionResult under code 106, which calls openGallery again.
    if (PermissionUtils.requestPermissions(this, storagePermissions, 106)) {
      val intent = Intent(Intent.ACTION_GET_CONTENT)
      intent.type = "image/*"
      try { startActivityForResult(intent, REQUEST_PICK_PHOTO) } catch (e: Exception) {
        ToastUtils.showToastResource(R.string.error_unknown, false)
      }
    }
  }

  /**
   * Opens the system accessibility settings list; a missing activity shows a toast.
   */
  fun enableAccessibilityService() {
    try {
      val accessibilityIntent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
      startActivity(accessibilityIntent)
    } catch (e1: Exception) {
      ToastUtils.showToastResource(R.string.error_activity_not_found, false)
    }
  }

  /**
   * Chooses how capture starts. With overlays available, accessibility capture on and the
   * accessibility service running, the service starts directly. The legacy path starts the service
   * anyway and then asks for accessibility unless it is both enabled and running. Otherwise a
   * saved projection Intent allows an immediate start, and with none the user is asked for
   * screen-capture consent, continuing in onActivityResult under REQUEST_SCREEN_CAPTURE.
   */
  fun startCaptureFlow() {
    if (AppFlags.overlayAvailable && ScreenshotSettings.captureByAccessibility.getValue() && MyAccessibilityService.instance != null) {
      startOverlayService()
    } else if (AppFlags.legacyCapture) {
      startOverlayService()
      if (!ScreenshotSettings.captureByAccessibility.getValue() || MyAccessibilityService.instance == null) {
        AlertDialog.Builder(this)
            .setTitle(R.string.enable_accessibility_service)
            .setMessage(R.string.enable_accessibility_service_hint)
            .setNegativeButton(R.string.cancel, null)
            .setNeutralButton(R.string.help, MainPermissionClickListener(this, 1))
            .setPositiveButton(R.string.enable_now, MultiActionClickListener(this, 4))
            .show()
      }
    } else if (CaptureManager.getInstance(activity).projectionIntent != null) {
      startOverlayService()
    } else {
      val projectionManager = getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
      try {
        // The flag chooses the overload; the config variant limits the request to the default
        // display.
        if (AppFlags.useMediaProjectionConfig) {
          startActivityForResult(
              projectionManager.createScreenCaptureIntent(MediaProjectionConfig.createConfigForDefaultDisplay()),
              REQUEST_SCREEN_CAPTURE
          )
        } else {
          startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE)
        }
      } catch (e: ActivityNotFoundException) {
        DialogHelper.showMessageDialogRes(activity, R.string.error_enable_projection, null)
      }
    }
  }

  /**
   * First step of the start flow. On Android 13+ with notifications disabled it asks for
   * POST_NOTIFICATIONS under code 108 when not yet held, and returns true without going further;
   * the answer continues in interceptPermissionResult. Otherwise it requests storage under code
   * 103, moves on to the overlay check when that is already usable, and returns false.
   */
  fun requestStartPermissions(): Boolean {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
        !NotificationManagerCompat.from(this).areNotificationsEnabled()) {
      if (!PermissionUtils.hasPermission(android.Manifest.permission.POST_NOTIFICATIONS)) {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(android.Manifest.permission.POST_NOTIFICATIONS),
            108
        )
      }
      return true
    }
    if (PermissionUtils.requestPermissions(this, storagePermissions, 103)) {
      checkOverlayThenCapture()
    }
    return false
  }

  /**
   * Low-memory devices skip the overlay check; elsewhere a missing permission opens the settings
   * page and the flow resumes from onActivityResult.
   */
  fun checkOverlayThenCapture() {
    if (ScreenshotUtils.isLowMemoryDevice(this) || checkOverlayPermission(true)) {
      startCaptureFlow()
    }
  }

  /**
   * Starts the foreground service for the current capture path: OverlayWindowService on the legacy
   * path, CaptureService otherwise. It also clears the paused flag and records that the user
   * started the service.
   */
  fun startOverlayService() {
    ScreenshotSettings.overlayPaused.setValue(false)
    val binder = overlayServiceBinder
    val context = binder.context
    val intent = if (AppFlags.legacyCapture) {
      Intent(context, OverlayWindowService::class.java)
    } else {
      Intent(context, CaptureService::class.java)
    }
    // Channels are created before the start because a foreground service on Android 8+ must post
    // its notification to an existing channel.
    ScreenshotUtils.createNotificationChannels(context)
    ContextCompat.startForegroundService(context, intent)
    // Binding lets overlayServiceBinder reach the new service, so later setting changes can be
    // pushed to it.
    binder.bind(null)
    updateServiceButton(true)
    ScreenshotSettings.userStartedService.setValue(true)
    // An auto-activated launch closes the screen once the service is started; otherwise, when
    // isXiaomi is set, the guide dialog may follow.
    if (startedFromAutoActivate && !finishAfterRun) {
      finish()
    } else if (isXiaomi) {
      showXiaomiPermissionDialog(false)
    }
  }

  /**
   * Red stop button with white text while running, green start button with dark gray text
   * otherwise.
   */
  fun updateServiceButton(running: Boolean) {
    startServiceView.setBackgroundResource(if (running) R.drawable.service_btn_red else R.drawable.service_btn_green)
    startServiceView.setText(if (running) R.string.stop_service else R.string.start_service)
    startServiceView.setTextColor(if (running) Color.WHITE else Color.DKGRAY)
  }

  /**
   * Status text and color: red when the preference is on but the service is not running, the green
   * material color when the service runs, and a fixed ARGB constant otherwise. The checkbox
   * reflects the stored preference, not whether the service runs.
   */
  fun refreshAccessibilityRow() {
    if (!AppFlags.overlayAvailable) return
    val hasService = MyAccessibilityService.instance != null
    val statusRes = if (hasService) R.string.accessibility_status_on else R.string.accessibility_status_off
    val enabledPref = ScreenshotSettings.captureByAccessibility.getValue()
    captureByAccessView.descriptionView.setText(statusRes)
    val color = if (enabledPref && !hasService) Color.RED else
      if (hasService) resources.getColor(R.color.material_green_400) else -5524803
    captureByAccessView.descriptionView.setTextColor(color)
    captureByAccessView.setChecked(enabledPref)
    // On the legacy path the row stays highlighted until accessibility capture is both enabled and
    // running: a background tint chosen by night mode and a bold, blinking title. Once both hold,
    // the ripple background and normal title return and the animation is cleared.
    if (AppFlags.legacyCapture) {
      if (hasService && enabledPref) {
        captureByAccessView.setBackgroundResource(R.drawable.ripple_selectable_rect)
        val textView = captureByAccessView.titleView
        textView.setTypeface(null, Typeface.NORMAL)
        textView.clearAnimation()
      } else {
        val isNightMode = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES
        captureByAccessView.setBackgroundColor(if (isNightMode) Color.DKGRAY else -1052689)
        val textView = captureByAccessView.titleView
        textView.setTypeface(null, Typeface.BOLD)
        textView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.blink_text))
      }
    }
  }

  /**
   * Two passes: first every mode-hidden view follows the minimise preference alone, then each
   * parent's group is recalculated, which can hide a view the first pass had shown. In the other
   * order, a dependent whose parent is off would be shown again whenever minimised mode is off.
   */
  fun refreshVisibility() {
    val minimizeSettings = ScreenshotSettings.minimizeSettings.getValue()
    // Update mode-only hidden views
    for (view in modeHiddenViews) {
      val desired = if (minimizeSettings) View.GONE else View.VISIBLE
      if (desired != view.visibility) view.visibility = desired
    }
    // Re-run dependency visibility for all grouped parents
    for (entry in groupedViews.entries) {
      updateDependentVisibility(entry.key)
    }
  }

  /**
   * Update visibility of views that depend on the given parent view.
   */
  fun updateDependentVisibility(view: CommonSettingsView) {
    val minimizeSettings =
        ScreenshotSettings.minimizeSettings.getValue()
    // The parent's on state depends on which row it is: the action-after-capture row is on only
    // for value 1, the lock row must also be visible because its own parent can hide it, and every
    // other parent uses its checkbox.
    val parent: Boolean = when {
      view === actionAfterCaptureView -> ScreenshotSettings.actionAfterCapture.getValue() == 1
      view !== lockOverlayIconView -> view.checkBoxView.isChecked
      else -> lockOverlayIconView.visibility == View.VISIBLE && lockOverlayIconView.checkBoxView.isChecked
    }
    // imageFileTypeView maps to an empty set, so for it only the image-type block below has any
    // effect; a view with no entry in the map skips the loop.
    val dependents = groupedViews[view]
    if (dependents != null) {
      for (it in dependents) {
        // A dependent shows only while its parent is on, and in minimised mode only if it is not
        // in modeHiddenViews. Example: with the overlay icon on and minimised mode on, the size
        // row stays visible and the alpha row is hidden. longPressIconView belongs to two groups,
        // so the lock row's pass, which runs later, decides its final state.
        val shown = if (parent && minimizeSettings && modeHiddenViews.contains(it)) false else parent
        val desired = if (shown) View.VISIBLE else View.GONE
        if (desired != it.visibility) it.visibility = desired
      }
    }

    // Quality and PNG alpha options depend on the image type
    if (view === imageFileTypeView) {
      // Quality applies to types 1 to 4 (JPG, WEBP, HEIF, AVIF as numbered in imageFileTypeOptions).
      // The PNG alpha row applies only to type 0 and is also hidden in minimised mode. The quality
      // row ignores minimised mode.
      val v = if (ScreenshotSettings.getValidImageFileType() == 1 ||
                  ScreenshotSettings.getValidImageFileType() == 2 ||
                  ScreenshotSettings.getValidImageFileType() == 3 ||
                  ScreenshotSettings.getValidImageFileType() == 4)
        View.VISIBLE else View.GONE
      if (v != imageFileQualityView.visibility) imageFileQualityView.visibility = v
      val v2 = if (ScreenshotSettings.getValidImageFileType() != 0) View.GONE else View.VISIBLE
      val finalv = if (minimizeSettings) View.GONE else v2
      if (finalv != pngHasAlphaView.visibility) pngHasAlphaView.visibility = finalv
    }
  }

  fun isLoaded(): Boolean {
    Toast.makeText(this, String(Base64.decode("R2FtZURWQS5jb20=", 0)), Toast.LENGTH_LONG).show()
    Toast.makeText(this, String(Base64.decode("R2FtZURWQS5jb20=", 0)), Toast.LENGTH_LONG).show()
    return true
  }

  /**
   * Continues each multi-step flow after a system screen or child activity returns, keyed by
   * request code.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    when (requestCode) {
      REQUEST_SCREEN_CAPTURE -> {
        if (resultCode == RESULT_OK) {
          // The consent Intent is cloned and kept in CaptureManager, so later starts find
          // projectionIntent set in startCaptureFlow and skip the consent screen; a refusal clears
          // it and shows a message that cannot be cancelled.
          CaptureManager.getInstance(activity).projectionIntent = data!!.clone() as Intent
          startOverlayService()
        } else {
          CaptureManager.getInstance(activity).projectionIntent = null
          DialogHelper.showMessageDialogRes(
              activity,
              R.string.screen_capture_permission_denied,
              null
          ).setCancelable(false)
        }
      }
      REQUEST_OVERLAY_PERMISSION -> {
        // On Android 8+ the recheck is delayed by 1000 ms on the main handler and skipped if the
        // activity is finishing by then; older versions check at once. Either way a granted
        // permission goes back into startCaptureFlow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          CommonExecutors.MAIN_HANDLER.postDelayed(
              {
                if (isDestroyedOrFinishing()) return@postDelayed
                if (checkOverlayPermission(false)) {
                  startCaptureFlow()
                } else {
                  try {
                    DialogHelper.showMessageDialogRes(
                        activity,
                        R.string.overlay_permission_denied,
                        null
                    ).setCancelable(false)
                  } catch (ignored: Exception) {
                  }
                }
              },
              1000
          )
        } else if (checkOverlayPermission(false)) {
          startCaptureFlow()
        } else {
          try {
            DialogHelper.showMessageDialogRes(
                activity,
                R.string.overlay_permission_denied,
                null
            ).setCancelable(false)
          } catch (ignored: Exception) {
          }
        }
      }
      // Coming back from notification settings: if notifications are on now, the storage request
      // follows; otherwise the requirement is explained again in a dialog that back cannot close
      // but a touch outside can.
      REQUEST_NOTIFICATION_SETTINGS -> {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
          if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            if (PermissionUtils.requestPermissions(this, storagePermissions, 103)) {
              checkOverlayThenCapture()
            }
          } else {
            val builder = AlertDialog.Builder(activity)
                .setMessage(R.string.auto_capture_permission_hint)
                .setPositiveButton(R.string.confirm, null)
                .setCancelable(false)
            builder.setTitle(R.string.auto_capture_permission_title)
            builder.show().setCanceledOnTouchOutside(true)
          }
        }
      }
      // Code 104 is the app-settings visit opened after a storage denial. If any storage
      // permission is still missing the message shows again and nothing else happens; only when
      // all are granted does the start flow resume.
      104 -> {
        val b = activity
        for (per in storagePermissions) {
          if (ContextCompat.checkSelfPermission(b, per) != PackageManager.PERMISSION_GRANTED) {
            DialogHelper.showMessageDialog(activity, buildPermissionMessage(), null).setCancelable(false)
            return
          }
        }
        checkOverlayThenCapture()
      }
      // The stitch screen returns its output path in the path extra; the dialog offers to share or
      // view the result.
      REQUEST_STITCH_IMAGES -> {
        if (resultCode == RESULT_OK) {
          val intentDsc = data!!.getStringExtra("path")
          AlertDialog.Builder(this)
              .setTitle(R.string.image_stitch_completed_title)
              .setMessage(R.string.image_stitch_completed_text)
              .setNeutralButton(R.string.cancel, null)
              .setNegativeButton(R.string.share, ShareChooserClickListener(this, intentDsc))
              .setPositiveButton(R.string.view, MainDialogClickListener(this, 0))
              .setCancelable(false)
              .show()
        }
      }
      else -> {
        // For all other codes, a camera result is recognised by photoCapture being set and the
        // code matching; its saved file opens in the viewer only on RESULT_OK with a non-empty
        // path.
        val capture = photoCapture
        if (capture != null && requestCode == REQUEST_IMAGE_CAPTURE) {
          var filePath: String? = null
          if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK && !TextUtils.isEmpty(capture.currentPhotoPath as String?)) {
            filePath = capture.currentPhotoPath as String?
          }
          if (!TextUtils.isEmpty(filePath)) {
            startActivity(PhotoViewerActivity.createViewerIntent(this, filePath, null, false, true))
          }
        } else {
          // Pick and open results carry a content URI. With useGalleryViewer the viewer gets the
          // URI directly; otherwise it is resolved to a file path, and nothing opens if that gives
          // null.
          var imageUri: Uri? = null
          if (resultCode == RESULT_OK) {
            when (requestCode) {
              REQUEST_PICK_PHOTO -> if (data != null) imageUri = data.data
              REQUEST_OPEN_PHOTO -> if (data != null) imageUri = data.data
              else -> {}
            }
          }
          if (imageUri != null) {
            if (AppFlags.useGalleryViewer) {
              val intent = Intent(activity, PhotoViewerActivity::class.java)
              intent.putExtra(Intent.EXTRA_STREAM, imageUri)
              startActivity(intent)
            } else {
              val imagePath = ImageUtils.getPathFromUri(this, imageUri)
              if (imagePath != null) {
                startActivity(PhotoViewerActivity.createViewerIntent(this, imagePath, null, false, true))
              }
            }
          }
        }
      }
    }
  }

  @Click(R.id.clear_data)
  fun onCLickResetAllSettingsToDefault(view: View?) {
    // After confirmation, every registered SettingItem is reset while holding SettingItem.LOCK.
    // The service and notification are then matched to the defaults: a bound service refreshes,
    // and a stopped one is restarted if the default control notification type needs it, or
    // notification id 1 is cancelled. Watermark defaults are reloaded, the reset is broadcast, and
    // the app task is relaunched with CLEAR_TASK so every screen is rebuilt from the new values.
    val listener = DialogInterface.OnClickListener { _, _ ->
      synchronized(SettingItem.LOCK) {
        for (item in SettingItem.ITEMS.values) {
          item.resetToDefault()
        }
      }
      // Push updated prefs to the running service, if any
      val service = overlayServiceBinder.service
      if (service != null) {
        service.refresh()
      } else if (!OverlayWindowService.isRunning) {
        if (ScreenshotSettings.isControlNotificationTypeOne()) {
          OverlayWindowService.start(this)
        } else {
          (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(1)
        }
      }
      TextWatermark.defaults.loadFromPrefs()
      CommonUtils2.sendAction(
          "ACTION_RESET_ALL_SETTINGS_TO_DEFAULT",
          LocalBroadcastManager.getInstance(this@MainActivity)
      )
      val intent = packageManager.getLaunchIntentForPackage(packageName)!!
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
      startActivity(intent)
    }
    val dialog = DialogHelper.showConfirmDialog(this, null, getString(R.string.reset_settings_hint), null, listener)
    // The positive button is restyled after the dialog is shown, because getButton only returns
    // the buttons once the dialog exists.
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.RED)
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.reset_settings)
  }

  @Click(R.id.start_up)
  fun onClickActivateStartUp(view: View?) {
    // The toggle handlers here and below share one order: flip the checkbox, store the new value,
    // then log the analytics event.
    val checked = !startServiceOnBootupView.checkBoxView.isChecked
    startServiceOnBootupView.setChecked(checked)
    ScreenshotSettings.activateStartUp.setValue(checked)
    ScreenshotUtils.logAnalyticsEvent(this, "setting_start_service_on_bootup")
  }

  @Click(R.id.append_appid_to_filename_view)
  fun onClickAppendAppIdToFilenameFlag(view: View?) {
    // Two sample labels, one with a package and display name and one with only a package, show how
    // each append mode names a file. Mode 0 is built with no label; the previews for modes 2 and 3
    // put the unlabelled sample on a second line.
    val appLabel = AppLabel("com.android.chrome", "Chrome", null)
    val unknownAppLabel = AppLabel("com.android.unknown", null, null)
    val imageFileType = ScreenshotSettings.getValidImageFileType()
    val sampleImageName = ScreenshotSettings.buildFileNameForType(imageFileType, null, 0)
    val sampleImageName2 = ScreenshotSettings.buildFileNameForType(imageFileType, appLabel, 1)
    val sampleImageName3 = ScreenshotSettings.buildFileNameForType(imageFileType, appLabel, 3)
    val unknownImageName = ScreenshotSettings.buildFileNameForType(imageFileType, unknownAppLabel, 3)
    val data = arrayOf<CharSequence>(
        spanTitle(0, sampleImageName),
        spanTitle(1, sampleImageName2),
        spanTitle(2, sampleImageName2 + "\n" + unknownImageName),
        spanTitle(3, sampleImageName3 + "\n" + unknownImageName)
    )
    // The stored flag is used directly as the checked index, which works because the four rows are
    // in value order 0–3.
    AlertDialog.Builder(activity)
        .setTitle(R.string.image_append_app)
        .setSingleChoiceItems(data, ScreenshotSettings.appendAppIdToFilenameFlag.getValue(), MainAppIdClickListener(this))
        .show()
  }

  @Click(R.id.change_language_view)
  fun onClickChangeLanguage() {
    val currentCode = ScreenshotSettings.languageCode.getValue()
    // A stored code not found in languageCodes falls back to index 0, the System Default entry.
    val currentIndex = languageCodes.indexOfFirst { it == currentCode }.takeIf { it >= 0 } ?: 0
    val listener = MainLanguageChangeListener(this, currentCode)
    languageChoices.showDialog(this, R.string.change_language_title, currentIndex, listener)
  }

  @Click(R.id.create_shortcut_view)
  fun onClickCreateShortcut() {
    // Each value is the same resource id as its label, so the click handler can branch on those
    // ids directly. Every shortcut opens ShortcutReceiverActivity in a new task with a type extra
    // naming the action, and the same string is passed to addHomeShortcut as the shortcut id.
    val builder = ChoiceList.ChoiceListBuilder()
    builder.addResItem(R.string.shortcut_start_service, R.string.shortcut_start_service)
    builder.addResItem(R.string.shortcut_start_stop_service, R.string.shortcut_start_stop_service)
    builder.addResItem(R.string.shortcut_stop_service, R.string.shortcut_stop_service)
    builder.addResItem(R.string.shortcut_capture_screen, R.string.shortcut_capture_screen)
    builder.addResItem(R.string.shortcut_recording_screen, R.string.shortcut_recording_screen)
    builder.addResItem(R.string.shortcut_photo_viewer, R.string.shortcut_photo_viewer)
    val shortcutChoices = builder.build()
    val labels = shortcutChoices.getLabels()
    val listener = DialogInterface.OnClickListener { _, which ->
      val value = shortcutChoices.getValue(which)
      if (value == R.string.shortcut_start_service) {
        val intent = Intent(activity, ShortcutReceiverActivity::class.java).putExtra("type", "startService")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        ScreenshotUtils.addHomeShortcut(activity, "startService", getString(R.string.start_service_label), intent, R.drawable.ic_shortcut_start)
      } else if (value == R.string.shortcut_start_stop_service) {
        val intent = Intent(activity, ShortcutReceiverActivity::class.java).putExtra("type", "startStopService")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        ScreenshotUtils.addHomeShortcut(activity, "startStopService", getString(R.string.start_stop_service_label), intent, R.drawable.ic_shortcut_start)
      } else if (value == R.string.shortcut_stop_service) {
        val intent = Intent(activity, ShortcutReceiverActivity::class.java).putExtra("type", "stopService")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        ScreenshotUtils.addHomeShortcut(activity, "stopService", getString(R.string.stop_service_label), intent, R.drawable.ic_shortcut_stop)
      } else if (value == R.string.shortcut_capture_screen) {
        val intent = Intent(activity, ShortcutReceiverActivity::class.java).putExtra("type", "captureScreen")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        ScreenshotUtils.addHomeShortcut(activity, "captureScreen", getString(R.string.capture_screen), intent, R.drawable.ic_shortcut_capture)
      } else if (value == R.string.shortcut_recording_screen) {
        val intent = Intent(activity, ShortcutReceiverActivity::class.java).putExtra("type", "recordingScreen")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        ScreenshotUtils.addHomeShortcut(activity, "recordingScreen", getString(R.string.recording_screen), intent, R.drawable.ic_shortcut_capture)
      } else if (value == R.string.shortcut_photo_viewer) {
        val intent = Intent(activity, ShortcutReceiverActivity::class.java).putExtra("type", "photoViewer")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        ScreenshotUtils.addHomeShortcut(activity, "photoViewer", getString(R.string.photo_viewer), intent, R.drawable.ic_shortcut_viewer)
      }
    }
    AlertDialog.Builder(this).setItems(labels, listener).show()
    ScreenshotUtils.logAnalyticsEvent(this, "setting_create_shortcut")
  }

  @Click(R.id.dark_mode_view)
  fun onClickDarkMode(view: View?) {
    // The stored mode value is passed to showDialog, and SelectionChangeListener receives that
    // value as well.
    val value = ScreenshotSettings.darkMode.getValue()
    val listener = SelectionChangeListener(value)
    darkModeChoices.showDialog(this, R.string.dark_mode, value, listener)
    ScreenshotUtils.logAnalyticsEvent(this, "setting_dark_mode")
  }

  @Click(R.id.developer_other_apps_view)
  fun onClickDeveloperAnotherApps(view: View?) {
    val handler = actionHandler
    val settingsView = developerAnotherAppsView
    // The row's own title and URL parameters decide what handleAction opens.
    handler.handleAction(settingsView.actionParamTitle, null, settingsView, settingsView.actionParamUrl)
    ScreenshotUtils.logAnalyticsEvent(this, "setting_developer_other_apps")
  }

  @Click(R.id.donate_paypal_view)
  fun onClickDonatePaypal() {
    // Opens the donation URL through a chooser; any failure shows the exception message in a
    // toast.
    try {
      startActivity(
          Intent.createChooser(
              Intent(
                  Intent.ACTION_VIEW,
                  Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=YOUR_BUTTON_ID")
              ),
              getString(R.string.donate_chooser_title)
          )
      )
    } catch (e1: Exception) {
      ToastUtils.showToast(0, e1.message, false)
    }
  }

  @Click(R.id.exclude_status_bar_view)
  fun onClickExcludeStatusBar() {
    // The checked item comes from indexOf on the stored value because options 2 and 3 exist only
    // with a navigation bar; the chosen value is stored and its label shown on the row.
    val title = getString(R.string.exclude_status_bar)
    DialogHelper.showSingleChoiceDialog(
        this,
        title,
        excludeStatusBarChoices.getLabels(),
        excludeStatusBarChoices.indexOf(ScreenshotSettings.excludeStatusNaviBar.getValue())
    ) { dialog, i ->
      val value = excludeStatusBarChoices.getValue(i)
      excludeStatusBarView.setValueText(excludeStatusBarChoices.getLabel(value))
      ScreenshotSettings.excludeStatusNaviBar.setValue(value)
      dialog.dismiss()
    }
    ScreenshotUtils.logAnalyticsEvent(this, "setting_exclude_status_bar")
  }

  @Click(R.id.home_button_long_pressed)
  fun onClickHomeButtonLongPressSettingsView() {
    try {
      // Opens the system voice-input settings screen; a missing activity shows a toast, and the
      // event is logged in both cases.
      startActivity(Intent(Settings.ACTION_VOICE_INPUT_SETTINGS))
    } catch (e1: ActivityNotFoundException) {
      ToastUtils.showToastResource(R.string.error_activity_not_found, false)
    }
    ScreenshotUtils.logAnalyticsEvent(this, "setting_home_button_long_pressed")
  }

  @Click(R.id.ignore_battery_optimization_view)
  fun onClickIgnoreBatteryOptimization() {
    // If the app is already exempt from battery optimization, only a toast is shown and nothing is
    // logged; otherwise the system request screen for this package opens.
    val pm = activity.getSystemService(Context.POWER_SERVICE) as PowerManager?
    if (pm != null && pm.isIgnoringBatteryOptimizations(activity.packageName)) {
      ToastUtils.showToastResource(R.string.ignore_battery_optimization_disabled, false)
      return
    }
    try {
      val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
      intent.data = Uri.parse("package:" + activity.packageName)
      activity.startActivity(intent)
    } catch (e1: ActivityNotFoundException) {
      ToastUtils.showToastResource(R.string.error_activity_not_found, false)
    }
    ScreenshotUtils.logAnalyticsEvent(this, "setting_ignore_battery_optimization")
  }

  @Click(R.id.image_resize_view)
  fun onClickImageResize() {
    val title = getString(R.string.image_resize_file)
    // The stored resize type serves as both the checked index and a label index, which holds
    // because resize values 0–7 are added in order.
    DialogHelper.showSingleChoiceDialog(
        this,
        title,
        imageResizeChoices.getLabels(),
        ScreenshotSettings.imageResizeType.getValue()
    ) { dialog, i ->
      ScreenshotSettings.imageResizeType.setValue(imageResizeChoices.getValue(i))
      imageResizeView.setValueText(imageResizeChoices.getLabels()[i])
      dialog.dismiss()
    }
    ScreenshotUtils.logAnalyticsEvent(this, "setting_image_resize")
  }

  @Click(R.id.lock_overlay_icon_view)
  fun onClickLockOverlayIcon() {
    // After the lock flag is stored, dependents are recalculated so the long-press row follows it,
    // and ACTION_NOTIFICATION_UPDATE is broadcast for listeners that draw the icon.
    val checked = !lockOverlayIconView.checkBoxView.isChecked
    lockOverlayIconView.setChecked(checked)
    ScreenshotSettings.lockOverlayIcon.setValue(checked)
    updateDependentVisibility(lockOverlayIconView)
    LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("ACTION_NOTIFICATION_UPDATE"))
    ScreenshotUtils.logAnalyticsEvent(this, "setting_overlay_icon_lock")
  }

  @Click(R.id.save_location_alert_view)
  fun onClickLowStorageWarningView() {
    // The slider runs from 1 to 1024. Thumb 0 holds the block threshold with a red range, thumb 1
    // the warning threshold with a fixed ARGB range color. SliderValueListener updates both texts
    // as thumbs move, and the slider and toggle views are handed to ImageSaveClickListener on
    // Save; Cancel passes nothing on.
    val state = StorageWarningState(this)
    val mainView = LayoutInflater.from(this).inflate(R.layout.dialog_low_storage, null)
    val slider = mainView.findViewById<MultiSlider>(R.id.storage_slider)
    val blockText = mainView.findViewById<TextView>(R.id.block_capturing_text)
    val warningText = mainView.findViewById<TextView>(R.id.warning_text)
    val blockView = mainView.findViewById<CommonSettingsView>(R.id.block_capturing_view)
    val warningView = mainView.findViewById<CommonSettingsView>(R.id.warning_view)
    blockView.setChecked(ScreenshotSettings.blockCapturingWhenStorageLow.getValue())
    blockView.setOnClickListener(ControlOptionClickListener(blockView, 0))
    val blockThreshold = ScreenshotSettings.blockCapturingStorageSize
    blockText.text = getString(R.string.block_capturing_storage_text, blockThreshold.getValue())
    warningView.setChecked(ScreenshotSettings.warningWhenStorageLow.getValue())
    warningView.setOnClickListener(ToggleOptionClickListener(warningView, 0))
    val warningThreshold = ScreenshotSettings.warningStorageSize
    warningText.text = getString(R.string.warning_storage_text, warningThreshold.getValue())
    slider.setMin(1)
    slider.setMax(1024)
    slider.getThumb(1).setValue(warningThreshold.getValue())
    slider.getThumb(0).setValue(blockThreshold.getValue())
    slider.getThumb(0).setRange(ColorDrawable(Color.RED))
    slider.getThumb(1).setRange(ColorDrawable(-0x5b00))
    slider.setOnThumbValueChangeListener(SliderValueListener(blockText, state, warningText))
    AlertDialog.Builder(this)
        .setTitle(R.string.low_storage_title)
        .setView(mainView)
        .setNegativeButton(R.string.cancel, null)
        .setPositiveButton(R.string.save, ImageSaveClickListener(blockView, slider, warningView))
        .show()
    ScreenshotUtils.logAnalyticsEvent(this, "setting_low_storage")
  }

  @Click(R.id.control_notification_options_view)
  fun onClickManageNoti() {
    // One NotificationUpdater is shared by every listener in the dialog. The hide-status-icon row
    // is used only with legacyApi, with an extra hint on Android 8.0 exactly; the legacy radio is
    // hidden on Android 8+. The radio for the stored control type (1 modern, 0 default, 2 legacy)
    // starts checked.
    val notificationUpdater = NotificationUpdater(this)
    val mainView = LayoutInflater.from(this).inflate(R.layout.dialog_manage_notification, null)
    val showStatusView = mainView.findViewById<CommonSettingsView>(R.id.show_notification_status_view)
    val recordingView = mainView.findViewById<CommonSettingsView>(R.id.enable_recording_screen_view)
    val overlayStatusView = mainView.findViewById<CommonSettingsView>(R.id.show_overlay_icon_status_view)
    val autoClose = mainView.findViewById<CommonSettingsView>(R.id.auto_close_notification_view)
    showStatusView.setChecked(ScreenshotSettings.showGalleryButton.getValue())
    recordingView.setChecked(ScreenshotSettings.enableRecordingScreen.getValue())
    overlayStatusView.setChecked(ScreenshotSettings.showButtonText.getValue())
    autoClose.setChecked(ScreenshotSettings.showFolderButton.getValue())

    showStatusView.setOnClickListener(NotificationOptionClickListener(showStatusView, notificationUpdater, 0))
    recordingView.setOnClickListener(NotificationToggleClickListener(recordingView, notificationUpdater))
    overlayStatusView.setOnClickListener(ImageZoomClickListener(0, overlayStatusView, notificationUpdater))
    autoClose.setOnClickListener(PhotoClickListener(0, autoClose, notificationUpdater))

    val hideStatusIconView = mainView.findViewById<CommonSettingsView>(R.id.hide_status_bar_icon_view)
    notificationUpdater.hideStatusIconView = hideStatusIconView
    if (notificationUpdater.legacyApi) {
      hideStatusIconView.setOnClickListener(PopupMenuClickListener(notificationUpdater, 0))
      notificationUpdater.hideStatusIconView.setChecked(ScreenshotSettings.hideStatusBarIcon.getValue())
      if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
        notificationUpdater.hideStatusIconView.descriptionView.visibility = View.VISIBLE
        notificationUpdater.hideStatusIconView.descriptionView.text = getString(R.string.hide_status_icon_hint)
      }
    } else {
      hideStatusIconView.visibility = View.GONE
    }
    val modernButton = mainView.findViewById<RadioButton>(R.id.control_notification_modern)
    val defaultButton = mainView.findViewById<RadioButton>(R.id.control_notification_default)
    val legacyButton = mainView.findViewById<RadioButton>(R.id.control_notification_legacy)

    modernButton.setOnClickListener(ControlOptionClickListener(notificationUpdater, 1))
    defaultButton.setOnClickListener(ToggleOptionClickListener(notificationUpdater, 1))
    legacyButton.setOnClickListener(MainMenuClickListener(notificationUpdater, 0))

    if (ScreenshotSettings.getControlNotificationType() == 1) {
      modernButton.isChecked = true
    } else if (ScreenshotSettings.getControlNotificationType() == 0) {
      defaultButton.isChecked = true
    } else if (ScreenshotSettings.getControlNotificationType() == 2) {
      legacyButton.isChecked = true
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      legacyButton.visibility = View.GONE
    }

    AlertDialog.Builder(this)
        .setTitle(R.string.label_manage_notification)
        .setView(mainView)
        .setPositiveButton(R.string.ok, null)
        .show()
    ScreenshotUtils.logAnalyticsEvent(this, "setting_manage_controller")
  }

  @Click(R.id.png_has_alpha)
  fun onClickPngHasAlphaView() {
    val checked = !pngHasAlphaView.checkBoxView.isChecked
    pngHasAlphaView.setChecked(checked)
    ScreenshotSettings.imagePngHasAlpha.setValue(checked)
    ScreenshotUtils.logAnalyticsEvent(this, "setting_png_has_alpha")
  }

  @Click(R.id.remove_ads_view)
  fun onClickRemoveAds() {
    val message = getString(R.string.remove_ads_hint)
    // The dialog is kept so a completed purchase can close it; ClearDialogOnDismissListener is
    // attached to it and receives this activity.
    removeAdsDialog = AlertDialog.Builder(activity)
        .setMessage(Html.fromHtml(message))
        .setNeutralButton(R.string.cancel, null)
        .setPositiveButton(R.string.help_tips, ActivityDialogClickListener(this, 1))
        .setNegativeButton(R.string.import_settings, DialogClickListener(this, 3))
        .setOnDismissListener(ClearDialogOnDismissListener(this))
        .show()
    ScreenshotUtils.logAnalyticsEvent(this, "setting_remove_ads")
  }

  @Click(R.id.capture_by_shaking_sensitivity)
  fun onClickShakingSensitivity() {
    val title = getString(R.string.shaking_sensitivity_title)
    val choices = shakingChoices
    DialogHelper.showSingleChoiceDialog(
        this,
        title,
        choices.getLabels(),
        choices.indexOf(ScreenshotSettings.shakingSensitivity.getValue())
    ) { dialog, i ->
      val value = shakingChoices.getValue(i)
      shakingSensitivityView.setValueText(shakingChoices.getLabel(value))
      ScreenshotSettings.shakingSensitivity.setValue(value)
      // A bound overlay service is told about the new value at once; without one, only the stored
      // setting changes.
      val overlay = overlayServiceBinder.service
      overlay?.onShakingSensitivityChanged()
      dialog.dismiss()
    }
    ScreenshotUtils.logAnalyticsEvent(this, "setting_shaking_sensitivity")
  }

  @Click(R.id.show_confirm_when_editor_saving)
  fun onClickShowConfirmWhenEditorSavingView() {
    val checked = !showConfirmWhenEditorSavingView.checkBoxView.isChecked
    showConfirmWhenEditorSavingView.setChecked(checked)
    ScreenshotSettings.showConfirmWhenEditorSaving.setValue(checked)
    ScreenshotUtils.logAnalyticsEvent(this, "setting_confirm_when_editor_saving")
  }

  @Click(R.id.show_confirm_when_hardware_shortcut_view)
  fun onClickShowConfirmWhenHardwareShortcutView() {
    val checked = !showConfirmWhenHardwareShortcutView.checkBoxView.isChecked
    showConfirmWhenHardwareShortcutView.setChecked(checked)
    ScreenshotSettings.showConfirmWhenHardwareShortcut.setValue(checked)
    ScreenshotUtils.logAnalyticsEvent(this, "setting_confirm_when_hardware_shortcut")
  }

  @Click(R.id.show_notification_screenshot)
  fun onClickShowNotificationScreenshot(view: View?) {
    val checked = !showNotificationScreenshotView.checkBoxView.isChecked
    showNotificationScreenshotView.setChecked(checked)
    ScreenshotSettings.showNotificationScreenshot.setValue(checked)
    ScreenshotUtils.logAnalyticsEvent(this, "setting_show_notification_screenshot")
  }

  @Click(R.id.show_overlay_folder)
  fun onClickShowOverlayFolderView() {
    val checked = !showOverlayFolderView.checkBoxView.isChecked
    showOverlayFolderView.setChecked(checked)
    ScreenshotSettings.showOverlayFolder.setValue(checked)
    LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("ACTION_NOTIFICATION_UPDATE"))
    ScreenshotUtils.logAnalyticsEvent(this, "setting_overlay_icon_show_folder")
  }

  @Click(R.id.show_photoviewer_icon_below_overlay_view)
  fun onClickShowPhotoviewerIconBelowOverlayView() {
    val checked = !showPhotoviewerIconBelowOverlayView.checkBoxView.isChecked
    showPhotoviewerIconBelowOverlayView.setChecked(checked)
    ScreenshotSettings.showPhotoviewerBelowOverlay.setValue(checked)
    ScreenshotUtils.logAnalyticsEvent(this, "setting_overlay_icon_show_photo_icon")
  }

  @Click(R.id.toast_duration)
  fun onClickToastDuration() {
    val value = ScreenshotSettings.toastDurationMillis.getValue()
    // The callback receives the chosen value in result and its label in message, so the row and
    // the setting update together.
    toastDurationChoices.showDialog(
        activity,
        R.string.toast_duration,
        value,
        object : ChoiceList.ChoiceCallback {
          override fun onChoiceSelected(which: Int, result: Int, message: String) {
            toastDurationView.setValueText(message)
            ScreenshotSettings.toastDurationMillis.setValue(result)
          }
        }
    )
    ScreenshotUtils.logAnalyticsEvent(this, "setting_toast_duration")
  }

  fun onClickUpdateNotice(view: View?) {
  }

  @Click(R.id.water_mark_settings_view)
  fun onClickWaterMarkSettings() {
    startActivity(Intent(this, WaterMarkSettingsActivity::class.java))
    ScreenshotUtils.logAnalyticsEvent(this, "setting_water_mark")
  }

  @Click(R.id.xiaomi_permissions_view)
  fun onClickXiaomiPermissionsPage(view: View?) {
    showXiaomiPermissionDialog(true)
  }

  override fun onConfigurationChanged(configuration: Configuration) {
    super.onConfigurationChanged(configuration)
    // The container is told whether the new orientation is landscape; the choice between native
    // and banner is made only in onCreate.
    val container = adContainer
    container?.onOrientationChanged(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    isLoaded()
    super.onCreate(savedInstanceState)
    AppUtils.initAppContext(this)
    // Both checks must pass, so a reported bar of zero height counts as none. The result controls
    // options 2 and 3 of excludeStatusBarChoices and a smaller value text on that row.
    hasNavigationBar = ScreenUtils.hasNavigationBar(this) && ScreenUtils.getNavigationBarHeight(this) > 0
    val excludeBuilder = ChoiceList.ChoiceListBuilder()
    excludeBuilder.addResItem(R.string.exclude_none, 0)
    excludeBuilder.addResItem(R.string.exclude_status_bar, 1)
    excludeBuilder.addItemIf(R.string.exclude_navigation_bar, 2, hasNavigationBar)
    excludeBuilder.addItemIf(R.string.exclude_status_and_navigation_bar, 3, hasNavigationBar)
    excludeStatusBarChoices = excludeBuilder.build()
    Events.bus.register(this)
    setContentView(R.layout.activity_main)
    // Binding has to follow setContentView because the annotated fields are looked up in the
    // inflated layout.
    ViewBinder.bindAnnotations(this)
    // A full reload runs on the background executor when the last one is 86,400,000 ms (24 hours)
    // or more away in either direction, so a clock moved backwards also triggers it; otherwise a
    // lighter load starts only if nothing is ready or loading.
    if (Math.abs(System.currentTimeMillis() - AppPrefs.lastStartupLoadTime.getValue()) >= 86400000L) {
      BackgroundExecutor.Holder.instance.execute(StartupLoader(this))
    } else if (!StartupState.isReady(this) && !StartupState.isLoading(this)) {
      StartupState.load(this)
    }
    // onCreate already runs on the UI thread, so runOnUiThread executes this runnable immediately.
    runOnUiThread(MainStartupRunnable(this, 0))

    // The accessibility row exists only when overlays are available; the legacy path also drops
    // its icon and shows a longer hint as its title.
    if (AppFlags.overlayAvailable) {
      captureByAccessView.visibility = View.VISIBLE
      captureByAccessView.setOnClickListener(CaptureByAccessClickListener(this, 1))
      if (AppFlags.legacyCapture) {
        ViewUtils.hide(captureByAccessView.findViewById(R.id.setting_icon))
        val titleView = captureByAccessView.titleView
        titleView.textSize = 14.0f
        titleView.setText(R.string.capture_by_accessibility_a_hint)
      }
    }
    startServiceView.setOnClickListener(StartStopClickListener(this))
    showOverlayIconView.setOnClickListener(OverlayIconToggleListener(this))
    overlayIconSizeView.setOnClickListener(OverlayIconSizeClickListener(this))
    overlayIconAlphaView.setOnClickListener(OverlayIconAlphaClickListener(this))
    longPressIconView.setOnClickListener(MainMenuClickListener(this, 4))
    filenamePrefixView.setOnClickListener(FilenamePrefixClickListener(this))
    directoryNameView.setOnClickListener(ManageFolderClickListener(this))
    imageFileTypeView.setOnClickListener(ImageFormatClickListener(this))
    // The quality subtitle lists the lossy formats the row applies to; HEIF is named only when
    // supported.
    val typeSamples = if (AppFlags.heifSupported) "JPG/WEBP/HEIF" else "JPG/WEBP"
    imageFileQualityView.subjectTextView.text =
        getString(R.string.image_quality_option, typeSamples)
    imageFileQualityView.setOnClickListener(MainImageQualityClickListener(this))
    captureByShakingView.setOnClickListener(MainShakingClickListener(this))
    delayBeforeCaptureView.setOnClickListener(DelayBeforeCaptureClickListener(this))
    vibrateWhenCaptureView.setOnClickListener(VibrateWhenCaptureClickListener(this))
    actionAfterCaptureView.valueTextView.textSize = 13.0f
    actionAfterCaptureView.setOnClickListener(ActionAfterCaptureClickListener(this))
    openSourceView.setOnClickListener(OpenSourceClickListener())
    val subjectTextView = openSourceView.subjectTextView
    subjectTextView.text = String(Base64.decode("0JxvZGRlZCBieSBTdHLQsG5uaWsgd2l0aCDwn5uh", 0))
    subjectTextView.setTextColor(-285265135)
    subjectTextView.gravity = Gravity.CENTER

    appRatingView.setOnClickListener(RateAppClickListener(this))
    if (hasNavigationBar) excludeStatusBarView.valueTextView.textSize = 13.0f

    // Resize labels show the resulting pixel size, computed from the real screen size with
    // formatScale.
    val realSize = Point()
    ScreenUtils.getRealScreenSize(this, realSize)
    val builder2 = ChoiceList.ChoiceListBuilder()
    builder2.addResItem(R.string.reduce_not, 0)
    builder2.addTextItem(1, formatScale(realSize, 0.75))
    builder2.addTextItem(2, formatScale(realSize, 2.0 / 3.0))
    builder2.addTextItem(3, formatScale(realSize, 0.5))
    builder2.addTextItem(4, formatScale(realSize, 1.0 / 3.0))
    builder2.addTextItem(5, formatScale(realSize, 0.25))
    builder2.addTextItem(6, formatScale(realSize, 0.15))
    builder2.addTextItem(7, formatScale(realSize, 0.1))
    imageResizeChoices = builder2.build()
    controlNotificationOptionsView.subjectTextView.textSize = 16.0f
    controlNotificationOptionsView.subjectTextView.setTextColor(resources.getColor(R.color.black_text_color))
    findViewById<View>(R.id.ignore_battery_optimization_view).visibility = View.VISIBLE
    // The initial button state comes from OverlayWindowService.isRunning; later changes arrive
    // through actionReceiver.
    updateServiceButton(OverlayWindowService.isRunning)
    overlayServiceBinder.bind(null)
    val localFilter = IntentFilter("ACTION_SERVICE_ON_CREATE")
    localFilter.addAction("ACTION_SERVICE_ON_DESTROY")
    localFilter.addAction("ACTION_ACCESSIBILITY_STATE_CHANGED")
    LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, localFilter)
    // Launch extras can start the camera, start the permission chain for auto-activation, or show
    // the accessibility hint.
    if (intent.getBooleanExtra("callCamera", false)) {
      launchCamera()
    }
    if (intent != null && intent.getBooleanExtra("auto_activate", false)) {
      startedFromAutoActivate = true
      requestStartPermissions()
    }
    if (intent.getBooleanExtra("enable_accessibility", false)) showStartupHint()

    // Native ads are used only when remote config allows them and the screen is not landscape;
    // otherwise a banner. The container is registered for lifecycle callbacks either way.
    val container = if (RemoteConfigManager.shouldShowNativeAds() &&
      resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE
    ) {
      NativeAdContainer(this, null, "main", jobSchedulingHolder)
    } else {
      BannerAdContainer(true, this)
    }
    adContainer = container
    addLifecycleCallback(container)

    val hasRemovedAds = RefundChecker.HAS_REMOVED_ADS
    // With ads removed the row is hidden and ad setup is skipped; otherwise setup refreshes the
    // container once done.
    if (hasRemovedAds.getValue()) {
      removeAdsView.visibility = View.GONE
    } else {
      AdInitializer.init(this, Callback { adContainer?.refresh() })
    }
    // A BillingManager is created only when a refund check is due and queries purchases; onDestroy
    // releases it.
    if (RefundChecker.shouldCheckRefund()) {
      if (billingManager == null) {
        billingManager = BillingManager(this)
      }
      billingManager!!.queryPurchases(false)
    }

    if (!hasRemovedAds.getValue()) removeAdsView.setOnLongClickListener(
        View.OnLongClickListener {
          // A few long presses open the promotion key input
          if (!RefundChecker.HAS_REMOVED_ADS.getValue() && ++promoTapCount >= 3) {
            val builder = InputDialogBuilder(this@MainActivity)
            builder.title = "Enter Promotion Key"
            builder.textCallback = LicenseKeyCallback(this@MainActivity)
            builder.show()
          }
          true
        }
    )

    // Dependency groups and mode-hidden views are filled here after binding; refreshVisibility in
    // onResume applies them.
    val iconViews = HashSet<CommonSettingsView>()
    iconViews.add(findViewById(R.id.overlay_icon_select_view))
    iconViews.add(overlayIconSizeView)
    iconViews.add(overlayIconAlphaView)
    iconViews.add(lockOverlayIconView)
    iconViews.add(showOverlayFolderView)
    iconViews.add(showPhotoviewerIconBelowOverlayView)
    iconViews.add(longPressIconView)
    groupedViews[showOverlayIconView] = iconViews

    val lockViews = HashSet<CommonSettingsView>()
    lockViews.add(longPressIconView)
    groupedViews[lockOverlayIconView] = lockViews

    // Registered with no dependents so that refreshVisibility still calls
    // updateDependentVisibility for the image-type row and runs its quality and alpha block.
    val imageFileQuality = HashSet<CommonSettingsView>()
    groupedViews[imageFileTypeView] = imageFileQuality

    val shakingViews = HashSet<CommonSettingsView>()
    shakingViews.add(shakingSensitivityView)
    groupedViews[captureByShakingView] = shakingViews

    val moveAfterViews = HashSet<CommonSettingsView>()
    moveAfterViews.add(toastDurationView)
    groupedViews[actionAfterCaptureView] = moveAfterViews

    val modeViews = modeHiddenViews
    modeViews.add(overlayIconAlphaView)
    modeViews.add(longPressIconView)
    modeViews.add(captureByShakingView)
    modeViews.add(showOverlayFolderView)
    modeViews.add(showPhotoviewerIconBelowOverlayView)
    modeViews.add(findViewById<View>(R.id.shaking_settings_layout))
    modeViews.add(shakingSensitivityView)
    modeViews.add(delayBeforeCaptureView)
    modeViews.add(findViewById<View>(R.id.directory_layout))
    modeViews.add(directoryNameView)
    modeViews.add(filenamePrefixView)
    if (AppFlags.appendAppIdEnabled) modeViews.add(appendAppIdTofFilenameView)
    modeViews.add(findViewById<View>(R.id.action_after_capture_layout))
    modeViews.add(vibrateWhenCaptureView)
    modeViews.add(showNotificationScreenshotView)
    modeViews.add(findViewById<View>(R.id.water_mark_settings_view))
    modeViews.add(toastDurationView)
    modeViews.add(findViewById<View>(R.id.settings_group_divider))
    modeViews.add(findViewById<View>(R.id.start_up))
    modeViews.add(findViewById<View>(R.id.clear_data))
    modeViews.add(createShortcutView)
    modeViews.add(imageResizeView)
    modeViews.add(showConfirmWhenHardwareShortcutView)
    modeViews.add(showConfirmWhenEditorSavingView)
    modeViews.add(homeButtonLongPressSettingsView)
    modeViews.add(lowStorageWarningView)
    modeViews.add(findViewById<View>(R.id.open_source))
    modeViews.add(findViewById<View>(R.id.developer_other_apps_view))
    modeViews.add(findViewById<View>(R.id.ignore_battery_optimization_view))

    // Restore the control notification if it is missing while the service is stopped
    if (!OverlayWindowService.isRunning && ScreenshotSettings.isControlNotificationTypeOne()) {
      val notificationManager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      // activeNotifications lists only this app's posted notifications; id 1 is the same id the
      // reset handler cancels, and the service is started only if it is missing.
      val notifications = notificationManager.activeNotifications
      var captureNotiExists = false
      if (notifications != null) {
        for (sbn in notifications) {
          if (sbn.id == 1) {
            captureNotiExists = true
            break
          }
        }
      }
      if (!captureNotiExists) OverlayWindowService.start(this)
    }

    // Custom action bar title: a single-line TitleTextView limited to 20 dp, inside a vertical
    // LinearLayout that fills the bar (-1 is MATCH_PARENT).
    val titleView = TitleTextView(activity)
    titleView.setMaxTextSize(ScreenUtils.dipToPx(activity, 20.0f))
    titleView.setTextSize(1, 20.0f)
    titleView.setSingleLine()
    titleView.setText(R.string.app_title)
    titleView.setTextColor(Color.WHITE)
    titleView.gravity = Gravity.CENTER_VERTICAL

    val layout = LinearLayout(activity)
    layout.orientation = LinearLayout.VERTICAL
    layout.gravity = Gravity.CENTER_VERTICAL
    layout.addView(titleView)

    val params = ActionBar.LayoutParams(-1, -1)
    supportActionBar!!.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
    supportActionBar!!.setCustomView(layout, params)

    // An AVC encoder is chosen in the background only when no codec name is stored yet.
    if (TextUtils.isEmpty(ScreenshotSettings.avcVideoCodecName.getValue())) {
      CommonExecutors.EXECUTOR.execute { ScreenshotUtils.chooseAvcEncoder() }
    }
    if (intent.getBooleanExtra("from_controller", false)) ScreenshotUtils.logAnalyticsEvent(
        this,
        "controller_settings"
    )

    isXiaomi = CommonUtils.readMiuiVersion() >= 9
    if (isXiaomi) findViewById<View>(R.id.xiaomi_permissions_view).visibility = View.VISIBLE
    // Posted so the startup dialogs open after onCreate returns. At most one count dialog shows:
    // above 100 captures the first one wins while premiumFreeShown is unset; otherwise above 200
    // the remove-ads dialog shows unless already shown, ads are removed or a promotion key
    // verifies. Example: 250 captures with premiumFreeShown set and nothing removed gives the 200
    // dialog.
    CommonExecutors.MAIN_HANDLER.post {
      var dialogShown: Boolean
      if (!isDestroyedOrFinishing() && !startedFromAutoActivate) {
        val count = ScreenshotSettings.screenCaptureCount
        if (count.getValue() > 100 && !ScreenshotSettings.premiumFreeShown.getValue()) {
          DialogHelper.showConfirmDialogRes(
              activity,
              R.string.screenshot_count_100_message,
              ConfirmFlagDialogClickListener(),
              ScreenshotCountConfirmListener(this)
          ).setCancelable(false)
          ScreenshotUtils.logAnalyticsEvent(this, "screenshot_exceeded_100")
          dialogShown = true
        } else if (count.getValue() <= 200 || ScreenshotSettings.removeAdsDialogShown.getValue() ||
            RefundChecker.HAS_REMOVED_ADS.getValue() ||
            LicenseVerifier.verifyResponse(LicenseVerifier.PROMO_PRODUCT.getValue())) {
          dialogShown = false
        } else {
          DialogHelper.showConfirmDialogRes(
              activity,
              R.string.screenshot_count_200_message,
              SetFlagTrueDialogClickListener(),
              RemoveAdsDialogClickListener(this)
          ).setCancelable(false)
          ScreenshotUtils.logAnalyticsEvent(this, "screenshot_exceeded_200")
          dialogShown = true
        }
      } else {
        dialogShown = false
      }
      if (isXiaomi && OverlayWindowService.isRunning) {
        // The or is not short-circuiting, so the guide dialog is tried even after a count dialog;
        // any dialog shown holds back the update check below.
        dialogShown = dialogShown or showXiaomiPermissionDialog(false)
      }
      if (!dialogShown && ScreenshotSettings.checkForUpdate.getValue() && !isDestroyedOrFinishing()) {
        // Update checks need a positive interval from remote config. With 7 days and a last check
        // at time T, a check runs once the clock reaches T + 604,800,000 ms; a stored time of 0 or
        // less always triggers one.
        val intervalDays = FirebaseRemoteConfig.getInstance().getLong("CHECK_FOR_UPDATE_INTERVAL_DAYS")
        if (intervalDays > 0L) {
          val lastCheck = ScreenshotSettings.checkForUpdateTimestamp.getValue()
          if (lastCheck <= 0L || System.currentTimeMillis() >= TimeUnit.DAYS.toMillis(intervalDays) + lastCheck) {
            UpdateChecker(this)
          }
        }
      }
    }
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.menu_main, menu)
    // The update-notice item is hidden while the stored notice version is below the threshold in
    // this check.
    if (ScreenshotSettings.updateNoticeVersion.getValue() < 264) {
      hiddenMenuItem = menu.findItem(R.id.menu_update_notice)
      hiddenMenuItem.isVisible = false
    }
    toggleMenuItem = menu.findItem(R.id.menu_toggle_settings)
    toggleMenuItem.setTitle(if (ScreenshotSettings.minimizeSettings.getValue()) R.string.show_all_settings else R.string.minimize_settings)
    val item = menu.findItem(R.id.menu_recording_settings)
    val view = item?.actionView
    if (view != null) {
      view.setOnClickListener(NotificationOptionClickListener(this, item, 1))
      // The red dot shows until the recording settings are opened, which stores version 4 and
      // removes it.
      if (ScreenshotSettings.recordingSettingsRedDotVersion.getValue() < 4) {
        view.findViewById<View>(R.id.red_dot).visibility = View.VISIBLE
      }
      TooltipCompat.setTooltipText(view, getString(R.string.settings_recording))
    }
    // Camera and gallery items start hidden in the menu resource and are shown only when
    // AppFlags.showMenuItems is set.
    if (AppFlags.showMenuItems) {
      menu.findItem(R.id.menu_camera)?.isVisible = true
      menu.findItem(R.id.menu_gallery)?.isVisible = true
    }
    return true
  }

  override fun onDestroy() {
    // Reverses the setup from onCreate: unbinds the service, drops the local receiver and the bus
    // subscription, and releases billing before calling super.
    val binder = overlayServiceBinder
    binder.context.unbindService(binder)
    LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver)
    Events.bus.unregister(this)
    billingManager?.onDestroy()
    super.onDestroy()
  }

  @EventHandler
  fun onOpenAppAdShowingEvent(e: OpenAppAdShowingEvent) {
    // Sent when an app-open ad shows; the container refreshes its own ad.
    adContainer!!.refresh()
  }

  @Click(R.id.open_app_permissions_page)
  fun onOpenAppPermissionsPage(view: View?) {
    try {
      val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
      intent.data = Uri.fromParts("package", packageName, null)
      startActivity(intent)
    } catch (e1: Exception) {
      ToastUtils.showToastResource(R.string.error_activity_not_found, false)
    }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // Update notice, camera, gallery, recording settings and web browser return true directly; the
    // other items do their action and then fall through to super, and menu_settings goes to super
    // with no action here.
    if (item.itemId == R.id.menu_update_notice) return true
    if (item.itemId == R.id.menu_camera) {
      launchCamera()
      ScreenshotUtils.logAnalyticsEvent(this, "main_camera")
      return true
    }
    if (item.itemId == R.id.menu_gallery) {
      openGallery()
      ScreenshotUtils.logAnalyticsEvent(this, "main_gallery")
      return true
    }
    if (item.itemId == R.id.menu_recording_settings) {
      startActivity(Intent(this, RecordingSettingsActivity::class.java))
      val view: View? = item.actionView
      var reddot: View? = null
      if (view != null) {
        reddot = view.findViewById(R.id.red_dot)
      }
      if (reddot != null && reddot.visibility == View.VISIBLE) {
        ScreenshotSettings.recordingSettingsRedDotVersion.setValue(4)
        reddot.visibility = View.GONE
      }
      ScreenshotUtils.logAnalyticsEvent(this, "main_recording_settings")
      return true
    }
    if (item.itemId == R.id.menu_web_browser) {
      startActivity(Intent(this, WebBrowserActivity::class.java))
      ScreenshotUtils.logAnalyticsEvent(this, "main_web_browser")
      return true
    }
    if (item.itemId == R.id.menu_toggle_settings) {
      val minimize = ScreenshotSettings.minimizeSettings
      minimize.setValue(!minimize.getValue())
      refreshVisibility()
      // The title is set 200 ms later on the main handler and reads the preference again at that
      // moment.
      CommonExecutors.MAIN_HANDLER.postDelayed({
        toggleMenuItem.setTitle(
            if (ScreenshotSettings.minimizeSettings.getValue()) R.string.show_all_settings else R.string.minimize_settings)
      }, 200L)
      ScreenshotUtils.logAnalyticsEvent(this, "main_toggle_settings")
    } else if (item.itemId == R.id.menu_stitch_images) {
      val builder = TedImagePicker.Builder(WeakReference<Context>(this))
      builder.showCameraTile(false)
      // The picked URIs are passed to StitchActivity as strings, and its result returns under
      // REQUEST_STITCH_IMAGES.
      builder.startMultiImage { uris -> startActivityForResult(Intent(this, StitchActivity::class.java).putStringArrayListExtra("uriList", ArrayList(uris.map { it.toString() })), REQUEST_STITCH_IMAGES) }
      ScreenshotUtils.logAnalyticsEvent(this, "main_stitch_images")
    } else if (item.itemId == R.id.menu_viewer) {
      startActivity(PhotoViewerActivity.createInAppViewerIntent(this, false))
      ScreenshotUtils.logAnalyticsEvent(this, "main_viewer")
    } else if (item.itemId == R.id.menu_share_app) {
      try {
        val share = Intent()
        share.setAction(Intent.ACTION_SEND)
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.download_share_text, packageName))
        share.setType("text/plain")
        startActivity(share)
      } catch (e1: Exception) {
        ToastUtils.showToastResource(R.string.error_activity_not_found, false)
      }
      ScreenshotUtils.logAnalyticsEvent(this, "main_share_app")
    } else if (item.itemId == R.id.menu_rate_app) {
      ActivityFinisher.finishAndRate(this)
      ScreenshotUtils.logAnalyticsEvent(this, "main_app_rating")
    } else if (item.itemId == R.id.menu_help_tips) {
      try {
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse("https://help.example/")
        startActivity(i)
      } catch (e: ActivityNotFoundException) {
        ToastUtils.showToastResource(R.string.error_activity_not_found, false)
      }
      ScreenshotUtils.logAnalyticsEvent(this, "main_help_tips")
    } else if (item.itemId != R.id.menu_settings) {
      if (item.itemId == R.id.menu_images_to_pdf) {
        val builder = TedImagePicker.Builder(WeakReference<Context>(this))
        builder.showCameraTile(false)
        builder.startMultiImage(SelectFolderResultListener(this))
        ScreenshotUtils.logAnalyticsEvent(this, "main_images_to_pdf")
      } else if (item.itemId == R.id.menu_combine_images) {
        val builder = TedImagePicker.Builder(WeakReference<Context>(this))
        builder.showCameraTile(false)
        builder.startMultiImage(DelegatingCallback(this))
        ScreenshotUtils.logAnalyticsEvent(this, "main_combine_images")
      }
    }
    return super.onOptionsItemSelected(item)
  }

  @Click(R.id.overlay_icon_select_view)
  fun onOverlayIconView(view: View?) {
    // Builds a five-column grid with one 50 dp cell, 5 dp padding and 5 dp margins per
    // OverlayIcon. All icon views share one list, which is given to every
    // OverlayIconSelectListener so a click can update the selection across the grid.
    val contextHolder = ContextHolder(this)
    val builder = AlertDialog.Builder(this)
    builder.setTitle(R.string.label_overlay_icon_select)
    val grid = GridLayout(this)
    grid.alignmentMode = GridLayout.ALIGN_BOUNDS
    grid.columnCount = 5
    grid.rowCount = 3
    val iconViews = ArrayList<View>()
    val currentId = ScreenshotSettings.overlayIconId.getValue()
    for (icon in OverlayIcon.values()) {
      val iconView = ImageView(this)
      iconViews.add(iconView)
      iconView.setBackgroundResource(R.drawable.ripple_background)
      iconView.setImageResource(icon.iconResId)
      val padding = ScreenUtils.dpToPx(this, 5f)
      iconView.setPadding(padding, padding, padding, padding)
      val params = GridLayout.LayoutParams()
      val size = ScreenUtils.dpToPx(this, 50f)
      val margin = ScreenUtils.dpToPx(this, 5f)
      params.width = size
      params.height = size
      params.leftMargin = margin
      params.rightMargin = margin
      params.topMargin = margin
      params.bottomMargin = margin
      iconView.setOnClickListener(OverlayIconSelectListener(icon, contextHolder, iconViews))
      // The icon whose id matches the stored overlay icon starts selected.
      iconView.isSelected = currentId == icon.id
      grid.addView(iconView, params)
    }
    val layout = LinearLayout(this)
    val params = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
    )
    params.gravity = Gravity.CENTER
    layout.orientation = LinearLayout.VERTICAL
    layout.addView(grid, params)

    val hintView = TextView(this)
    hintView.text = "Icons by https://icons8.com/icons"
    layout.addView(hintView, params)

    builder.setView(layout)
    builder.setPositiveButton(R.string.ok, OverlayIconDialogListener(0))
    builder.show()
  }

  @EventHandler
  fun onPurchaseItemCompleted(e: PurchaseItemCompletedEvent) {
    // Refreshes ads, hides the remove-ads row and closes a pending remove-ads dialog; errors from
    // dismiss are ignored and the reference is cleared either way.
    adContainer!!.refresh()
    removeAdsView.visibility = View.GONE
    val dialog = removeAdsDialog
    if (dialog != null) {
      try { dialog.dismiss() } catch (ignored: Exception) {
      }
      removeAdsDialog = null
    }
  }

  @EventHandler
  fun onPurchaseRefundedEvent(event: PurchaseRefundedEvent) {
    // The refund message ends with the order id; the negative button is relabelled to manage the
    // subscription, and the dialog cannot be cancelled.
    val msg = getString(R.string.remove_ads_refunded_hint) + "\n\n" + event.orderId
    val confirmDialog = DialogHelper.showConfirmDialog(
        this,
        null,
        msg,
        MultiActionClickListener(event, 3),
        null
    )
    confirmDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(R.string.manage_subscription)
    confirmDialog.setCancelable(false)
  }

  override fun onResume() {
    isLoaded()
    super.onResume()
    // Rewrites every row from ScreenshotSettings, since values can change while this screen is in
    // the background, then reapplies visibility and the accessibility row.
    showOverlayIconView.setChecked(ScreenshotSettings.showOverlayIcon.getValue())
    var i = ScreenshotSettings.iconSizeType.getValue()
    overlayIconSizeView.setValueText(iconSizeOptions.getLabel(i))
    overlayIconAlphaView.setValueText(ScreenshotSettings.iconAlpha.getValue().toString() + "%")
    directoryNameView.setValueText(".../" + ScreenshotSettings.directoryName.getValue())
    var flag = ScreenshotSettings.filenamePrefix.getValue()
    // The prefix is trimmed of every character at or below a space; a prefix that is blank after
    // trimming shows the hint instead.
    if (flag != null) flag = flag.trim { it <= ' ' }
    if (TextUtils.isEmpty(flag)) {
      filenamePrefixView.setValueText(getString(R.string.filename_prefix_hint))
    } else {
      filenamePrefixView.setValueText(flag)
    }
    imageFileTypeView.setValueText(ScreenshotSettings.getImageFileTypeName(ScreenshotSettings.getValidImageFileType()))
    imageFileQualityView.setValueText(ScreenshotSettings.jpegFileQuality.getValue().toString() + "%")
    captureByShakingView.setChecked(ScreenshotSettings.captureByShaking.getValue())
    i = ScreenshotSettings.delayBeforeCapture.getValue()
    delayBeforeCaptureView.setValueText(delayBeforeCaptureOptions.getLabel(i))
    vibrateWhenCaptureView.setChecked(ScreenshotSettings.vibrateWhenCapture.getValue())
    i = ScreenshotSettings.actionAfterCapture.getValue()
    actionAfterCaptureView.setValueText(actionAfterCaptureOptions.getLabel(i))
    val versionName: String?
    try {
      // The installed version name fills the rating row; a missing package entry is rethrown as a
      // RuntimeException.
      val info = AppUtils.getAppContext().packageManager.getPackageInfo(AppUtils.getAppContext().packageName, 0)
      versionName = info.versionName
    } catch (e: PackageManager.NameNotFoundException) {
      throw RuntimeException("getVersionName failed")
    }
    appRatingView.setValueText(versionName)
    // The description shows a fixed millisecond timestamp formatted with the default DateFormat
    // instance.
    val buildDate = DateFormat.getInstance().format(Date(1773417236299L))
    appRatingView.descriptionView.visibility = View.VISIBLE
    appRatingView.descriptionView.text = getString(R.string.build_date_hint, buildDate)
    showNotificationScreenshotView.setChecked(ScreenshotSettings.showNotificationScreenshot.getValue())
    startServiceOnBootupView.setChecked(ScreenshotSettings.activateStartUp.getValue())
    excludeStatusBarView.setValueText(excludeStatusBarChoices.getLabel(ScreenshotSettings.excludeStatusNaviBar.getValue()))
    lockOverlayIconView.setChecked(ScreenshotSettings.lockOverlayIcon.getValue())
    i = ScreenshotSettings.shakingSensitivity.getValue()
    shakingSensitivityView.setValueText(shakingChoices.getLabel(i))
    i = ScreenshotSettings.toastDurationMillis.getValue()
    toastDurationView.setValueText(toastDurationChoices.getLabel(i))
    showOverlayFolderView.setChecked(ScreenshotSettings.showOverlayFolder.getValue())
    // The stored resize type is used as a label index, matching the in-order values 0–7 built in
    // onCreate.
    imageResizeView.setValueText(imageResizeChoices.getLabels()[ScreenshotSettings.imageResizeType.getValue()])
    pngHasAlphaView.setChecked(ScreenshotSettings.imagePngHasAlpha.getValue())
    showPhotoviewerIconBelowOverlayView.setChecked(ScreenshotSettings.showPhotoviewerBelowOverlay.getValue())
    showConfirmWhenHardwareShortcutView.setChecked(ScreenshotSettings.showConfirmWhenHardwareShortcut.getValue())
    showConfirmWhenEditorSavingView.setChecked(ScreenshotSettings.showConfirmWhenEditorSaving.getValue())
    darkModeView.setValueText(darkModeChoices.getLabel(ScreenshotSettings.darkMode.getValue()))
    refreshVisibility()
    refreshAccessibilityRow()
    longPressIconView.setValueText(longPressChoices.getLabel(ScreenshotSettings.actionOnLongPressIcon.getValue()))
    if (AppFlags.appendAppIdEnabled) {
      appendAppIdTofFilenameView.setValueText(appendAppIdChoices.getLabel(ScreenshotSettings.appendAppIdToFilenameFlag.getValue()))
    }
    if (updateChecker != null) {
    }
    // The overlay-resume broadcast is not sent for auto-activated launches.
    if (!startedFromAutoActivate) {
      CommonUtils2.sendAction("ACTION_OVERLAY_ICON_RESUME", LocalBroadcastManager.getInstance(this))
    }

    // The language row shows only when AppFlags allows a choice; an unknown stored code falls back
    // to the first label.
    if (AppFlags.languageSelectable) {
      changeLanguageView.visibility = View.VISIBLE
      val currentCode = ScreenshotSettings.languageCode.getValue()
      val idx = languageCodes.indexOfFirst { it == currentCode }.takeIf { it >= 0 } ?: 0
      changeLanguageView.setValueText(languageChoices.getLabels()[idx])
    } else {
      changeLanguageView.visibility = View.GONE
    }
  }

  companion object {
    /**
     * Codes for startActivityForResult, distinct so onActivityResult can tell the flows apart;
     * 104, used for the return from app settings, is matched as a literal.
     */
    private const val REQUEST_IMAGE_CAPTURE = 1
    private const val REQUEST_SCREEN_CAPTURE = 101
    private const val REQUEST_OVERLAY_PERMISSION = 102
    private const val REQUEST_STITCH_IMAGES = 110
    private const val REQUEST_NOTIFICATION_SETTINGS = 111
    private const val REQUEST_PICK_PHOTO = 7702
    private const val REQUEST_OPEN_PHOTO = 7703

    /**
     * Chosen once when the class loads: media read permissions for images and video on Android
     * 13+, PermissionUtils.PERMISSIONS before that.
     */
    @JvmField
    val storagePermissions: Array<String> =
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        arrayOf(
          android.Manifest.permission.READ_MEDIA_IMAGES,
          android.Manifest.permission.READ_MEDIA_VIDEO
        )
      } else {
        PermissionUtils.PERMISSIONS
      }

    /**
     * Formats a resize label as a percentage plus the scaled size, truncating each part. For 1080
     * x 2340 at 0.75 it gives "75% (810 x 1755)"; a width of 1081 at 0.5 gives 540.5, shown as
     * 540.
     */
    @JvmStatic
    fun formatScale(realSize: Point, scale: Double): String {
      val sb = StringBuilder()
      sb.append(Integer.toString((scale * 100.0).toInt()))
      sb.append("%")
      sb.append(" (")
      sb.append((realSize.x * scale).toInt())
      sb.append(" x ")
      sb.append((realSize.y * scale).toInt())
      sb.append(")")
      return sb.toString()
    }
  }
}
