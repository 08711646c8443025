package com.lanrodex.sdk;

import android.content.Context;

/**
 * Keeps the configuration that initialization hands over for the SDK's tasks.
 */
final class TaskDispatcher {

    static final class TaskConfig {

        final Context context;
        final String caFileName;

        TaskConfig(Context context, String caFileName) {
            this.context = context;
            this.caFileName = caFileName;
        }
    }

    static void configure(TaskConfig taskConfig) {
        config = taskConfig;
    }

    static TaskConfig config;
}
