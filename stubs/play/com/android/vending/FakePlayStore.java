// Stand-in for the Play Store on a Robolectric device: installs com.android.vending with an install
// referrer service that answers with the referrer it is given.
package com.android.vending;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.robolectric.shadows.ShadowPackageManager;

public class FakePlayStore {
    private static final String PACKAGE_NAME = "com.android.vending";
    private static final String REFERRER_ACTION = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";

    public static void install(Application application, String referrerUrl, long clickSeconds, long installSeconds, boolean instant) throws Exception {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = PACKAGE_NAME;
        packageInfo.versionCode = 80837300;
        ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
        packageManager.installPackage(packageInfo);

        ComponentName service = new ComponentName(PACKAGE_NAME, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        packageManager.addServiceIfNotPresent(service);
        packageManager.addIntentFilterForService(service, new IntentFilter(REFERRER_ACTION));

        final Bundle referrer = new Bundle();
        referrer.putString("install_referrer", referrerUrl);
        referrer.putLong("referrer_click_timestamp_seconds", clickSeconds);
        referrer.putLong("install_begin_timestamp_seconds", installSeconds);
        referrer.putBoolean("google_play_instant", instant);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(REFERRER_ACTION).setComponent(service), service,
                new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle c(Bundle request) {
                        return referrer;
                    }
                });
    }
}
