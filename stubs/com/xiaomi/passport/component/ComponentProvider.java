// Stand-in for the sign-in SDK's ComponentProvider (com.xiaomi.passport.component), which no registry
// serves: the activities that open each account entry point.
package com.xiaomi.passport.component;

import android.content.ComponentName;

public interface ComponentProvider {
    ComponentName getLoginComponent();

    ComponentName getAddAccountComponent();

    ComponentName getNotificationComponent();
}
