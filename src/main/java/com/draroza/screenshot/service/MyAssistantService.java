/*
 * Voice interaction service with no overrides; all of its behavior is the platform default.
 */
package com.draroza.screenshot.service;

import android.service.voice.VoiceInteractionService;

public class MyAssistantService extends VoiceInteractionService {
}
