package app.capture;

import app.capture2.UriResultSuccess;
import app.screenshot.util.ScreenshotSettings;

import java.io.Serializable;

/**
 * Serializable, so the mode must be serializable too; storageInfo (an open MediaStore entry) is
 * not written.
 */
public final class CaptureSettings implements Serializable {
   public final CaptureMethod mode;
   public int delayMs;
   public String filePath;
   public String uriString;
   public transient UriResultSuccess storageInfo;
   public boolean hasAudio;
   public String fileName;
   public boolean paused;
   public boolean useHighRes;

   public CaptureSettings(CaptureMethod mode) {
      this.mode = mode;
      this.delayMs = ScreenshotSettings.delayBeforeCapture.get();
      // Notification captures fall back to a delay of 500 when none is set.
      if (mode == CaptureMethod.NOTIFICATION) {
         // Only a delay of exactly 0 is replaced. Any other configured value, even 1, is kept.
         if (this.delayMs == 0) {
            this.delayMs = 500;
         }
      }
   }
}
