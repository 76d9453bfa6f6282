/*
 * Device-admin receiver with no behaviour of its own; IncomingCallAlert names it.
 */
package com.elrilin.suprcall.profile.popup;

import android.app.admin.DeviceAdminReceiver;

public class MyAdminReceiver extends DeviceAdminReceiver {
}
