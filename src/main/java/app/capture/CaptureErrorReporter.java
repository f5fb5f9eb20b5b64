/*
 * Runs once a screen recording ends, holding the thrown error (or null) and the encoder settings
 * it used. On a SecurityException it deletes both outputs, drops the projection intent and
 * releases the manager's resources. If the run is secure and a request still exists, it reopens
 * the capture screen and stops there. Every other path calls finishCapture. After that, an error
 * is shown, both outputs are deleted and the encoder settings are logged, while a null error
 * reports the recording as finished.
 */
package app.capture;

import android.content.Context;
import android.graphics.Point;

import app.screenshot.util.ScreenshotSettings;
import app.screenshot.util.ScreenshotUtils;
import app.support.ScreenUtils;
import app.support.ToastUtils;

import com.draroza.screenshot.activity.CaptureScreenActivity;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import app.log.ErrorLogger;

import app.storage.StorageFile;

public final class CaptureErrorReporter implements Runnable {
   public final StorageFile documentFile;
   public final File file;
   public final CaptureManager.CaptureCallback owner;
   public final String codecName;
   public final int bitRate;
   public final Throwable throwable;
   public final int width;
   public final int height;
   public final int frameRate;
   public final boolean secure;
   public final AtomicBoolean isDefaultCodec;

   public CaptureErrorReporter(CaptureManager.CaptureCallback owner, Throwable throwable, StorageFile documentFile, File file, boolean secure, String codecName, AtomicBoolean isDefaultCodec, int width, int height, int frameRate, int bitRate) {
      this.owner = owner;
      this.throwable = throwable;
      this.documentFile = documentFile;
      this.file = file;
      this.secure = secure;
      this.codecName = codecName;
      this.isDefaultCodec = isDefaultCodec;
      this.width = width;
      this.height = height;
      this.frameRate = frameRate;
      this.bitRate = bitRate;
   }

   @Override
   public final void run() {
      CaptureManager.CaptureCallback callback = this.owner;
      Throwable error = this.throwable;
      StorageFile document = this.documentFile;
      File outputFile = this.file;
      // Every manager call below goes through the callback's enclosing manager.
      CaptureManager manager = callback.outer;
      // On a SecurityException the output is dropped and, when allowed, the capture screen is opened again.
      if (error instanceof SecurityException) {
         if (document != null) {
            document.delete();
         }

         if (outputFile != null) {
            outputFile.delete();
         }

         manager.projectionIntent = null;
         manager.releaseResources(false);
         // When secure is false or there is no request, control falls through to the general path
         // below. That path finishes the capture and reports the same error.
         if (this.secure) {
            CaptureSettings request = manager.request;
            if (request != null) {
               CaptureScreenActivity.launch(manager.context, request.mode);
               ErrorLogger.logMessage("CaptureManager.SecurityException", "SecurityException");
               // This early return skips finishCapture and the toast, because the capture screen
               // takes over.
               return;
            }
         }
      }

      // This is reached on both failure and success, before the result is reported.
      manager.finishCapture();
      if (error != null) {
         Context context = manager.context;
         ScreenshotUtils.logAnalyticsEvent(context, "capture_manager_screen_recorder_error1");
         // The toast shows the exception message, then a blank line, then a resource string.
         ToastUtils.showToast(0, error.getMessage() + "\n\n" + context.getString(2131886691), true);
         if (document != null) {
            document.delete();
         }

         if (outputFile != null) {
            outputFile.delete();
         }

         // The real screen size is logged next to the encoded width and height so the two can be
         // compared.
         Point realSize = new Point();
         ScreenUtils.getRealScreenSize(context, realSize);
         String codec = this.codecName;
         AtomicBoolean defaultCodec = this.isDefaultCodec;
         int codecFlag = ScreenshotSettings.videoCodecSettingFlag.get();
         int videoWidth = this.width;
         int videoHeight = this.height;
         int realWidth = realSize.x;
         int realHeight = realSize.y;
         int rate = this.frameRate;
         int bits = this.bitRate;
         StringBuilder builder = new StringBuilder("codec:");
         builder.append(codec);
         builder.append(", isDefaultCodecName:");
         // The AtomicBoolean is appended through its toString, which gives its current value as
         // true or false.
         builder.append(defaultCodec);
         builder.append(", videoCodecSettingFlag:");
         builder.append(codecFlag);
         builder.append(", width:");
         builder.append(videoWidth);
         builder.append(", height:");
         builder.append(videoHeight);
         builder.append(", real width:");
         builder.append(realWidth);
         builder.append(", real height:");
         builder.append(realHeight);
         builder.append(", frame_rate:");
         builder.append(rate);
         builder.append(", bit_rate:");
         builder.append(bits);
         builder.append("\n");
         // For example: "codec:null, isDefaultCodecName:true, videoCodecSettingFlag:0, width:720,
         // height:1560, …". A null codec name appears as the text null.
         String details = builder.toString();
         ErrorLogger.logException("CaptureManager", details, error);
      } else {
         // On success an empty string is passed as the argument.
         manager.onRecordingFinished("");
      }

   }
}
