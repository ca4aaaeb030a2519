/*
 * Two callbacks, positive and negative, each handed the MaterialTip concerned.
 */
package com.jalvono.cloud.customView.MaterialTip.util;

import com.jalvono.cloud.customView.MaterialTip.MaterialTip;

public interface ButtonListener {

    public void onPositive(MaterialTip tip);
    public void onNegative(MaterialTip tip);
}
