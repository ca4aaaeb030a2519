package com.jalvono.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.Arrays;
import java.util.List;

/**
 * Presses the package installer's install, next and done buttons while INVOKE_TYPE is set
 * (UpdateActitivity sets it before handing over the update); done resets it.
 */
public class AutoInstallAccessibilityService extends AccessibilityService {
    public static int INVOKE_TYPE = 0;

    private static final List<String> NEXT = Arrays.asList("安装", "下一步", "Install", "Next");
    private static final List<String> DONE = Arrays.asList("完成", "Done");

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (INVOKE_TYPE == 0 || root == null) {
            return;
        }
        click(root, NEXT);
        if (click(root, DONE)) {
            INVOKE_TYPE = 0;
        }
    }

    /** Clicks every clickable, enabled node under node whose text is one of texts. */
    private boolean click(AccessibilityNodeInfo node, List<String> texts) {
        boolean clicked = false;
        if (node.getText() != null && texts.contains(node.getText().toString()) && node.isClickable() && node.isEnabled()) {
            clicked = node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo child = node.getChild(i);
            if (child != null) {
                clicked |= click(child, texts);
            }
        }
        return clicked;
    }

    @Override
    public void onInterrupt() {
    }
}
