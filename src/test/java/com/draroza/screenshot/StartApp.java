package com.draroza.screenshot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

import com.draroza.screenshot.service.CaptureService;
import com.draroza.screenshot.service.OverlayWindowService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * The start command (README): runs the app in its host, Robolectric, as a user opens it. The
 * application from the manifest is created, the launcher activity (or the one named by
 * -Dstart.activity) is started with its intent, and target/screens/ gets a PNG of its window and a
 * text dump of its view tree.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

  @Test
  public void start() throws Exception {
    // The log so far (MyApplication's start steps), then the rest as it comes.
    ShadowLog.getLogs().forEach(item -> System.out.println(item.tag + ": " + item.msg));
    ShadowLog.stream = System.out;
    Context context = RuntimeEnvironment.getApplication();
    // As on a device, the capture services are not running until the user starts them.
    shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(context, CaptureService.class));
    shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(context, OverlayWindowService.class));
    // As on a device, the manifest's content providers are up, on the Application, before any
    // screen starts (Robolectric creates none up front).
    for (ProviderInfo info : context.getPackageManager()
        .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
      ContentProvider provider = (ContentProvider) Class.forName(info.name).getConstructor().newInstance();
      provider.attachInfo(context, info);
      for (String authority : info.authority.split(";")) ShadowContentResolver.registerProviderInternal(authority, provider);
    }
    String name = System.getProperty("start.activity", "");
    Intent intent = name.isEmpty()
        ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
        : new Intent().setClassName(context, name);
    Class<? extends Activity> type =
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(type, intent).setup().get();
    shadowOf(Looper.getMainLooper()).idle();

    View root = activity.getWindow().getDecorView();
    File dir = new File("target/screens");
    dir.mkdirs();
    String file = type.getSimpleName();
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    // The host draws no frames: a first one starts what views begin when drawn (the viewer's page
    // decodes its image then), and the PNG is a later frame.
    root.draw(new Canvas(bitmap));
    for (int i = 0; i < 20; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(50);
    }
    bitmap.eraseColor(0);
    root.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream(new File(dir, file + ".png"))) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    try (PrintWriter out = new PrintWriter(new File(dir, file + ".txt"))) {
      dump(root, "", out);
    }
    System.out.println("Started " + type.getName() + ": " + new File(dir, file + ".png"));
  }

  private static void dump(View view, String indent, PrintWriter out) {
    String id = "";
    try {
      id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
    } catch (RuntimeException unnamed) {
      id = " #" + view.getId();
    }
    String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
    String shown = view.getVisibility() == View.VISIBLE ? "" : " (hidden)";
    out.println(indent + view.getClass().getSimpleName() + id + text + shown);
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), indent + "  ", out);
    }
  }
}
