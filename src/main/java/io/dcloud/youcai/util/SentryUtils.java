/*
 * Starts Sentry error reporting with the DSN from Constant, and tags reports with the app's
 * package name as the release.
 */
package io.dcloud.youcai.util;

import android.content.Context;

import io.dcloud.youcai.Constant;
import io.sentry.Sentry;
import io.sentry.SentryOptions;

/**
 * 错误上报
 */
public class SentryUtils {
    public static void init(final Context context) {
        Sentry.init(new Sentry.OptionsConfiguration<SentryOptions>() {
            @Override
            public void configure(SentryOptions options) {
                options.setDsn(Constant.SENTRY_DSN);
                options.setRelease(context.getPackageName());
            }
        });
    }
}
