/*
 * Returns a fresh AssistantSession, given this service, for every session the system requests.
 * TargetApi only tells lint that the method targets Android 6.0.
 */
package com.draroza.screenshot.service;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.service.voice.VoiceInteractionSession;
import android.service.voice.VoiceInteractionSessionService;

public class MyAssistantSessionService extends VoiceInteractionSessionService {
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public final VoiceInteractionSession onNewSession(Bundle args) {
        return new app.screenshot.AssistantSession(this);
    }
}
