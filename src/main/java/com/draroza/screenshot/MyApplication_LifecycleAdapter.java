/*
 * Forwards process lifecycle events to MyApplication. Only ON_START is acted on: it calls
 * onForegroundApp, and when a logger is supplied, the logger must approve the call first.
 */
package com.draroza.screenshot;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class MyApplication_LifecycleAdapter implements GeneratedAdapter {
  public final MyApplication app;

  public MyApplication_LifecycleAdapter(MyApplication _app) {
    this.app = _app;
  }

  @Override
  public final void callMethods(LifecycleOwner source, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    // No handler here listens for ON_ANY, so those dispatches are ignored.
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      if (!hasLogger || logger.approveCall("onForegroundApp", 1)) {
        app.onForegroundApp();
      }
      return;
    }
  }
}
