/*
 * Accessibility service that receives events and interruptions but takes no action on either of
 * them.
 */
package com.ixretix.S1;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

public class LockGuardianService extends AccessibilityService {
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {}

    @Override
    public void onInterrupt() {}
}
