// Stand-in for the loading-bar library's LoadingConfig: holds the factories the app installs.
package com.dyhdyh.widget.loading;

import com.dyhdyh.widget.loading.factory.DialogFactory;
import com.dyhdyh.widget.loading.factory.LoadingFactory;

public class LoadingConfig {
    private static LoadingFactory loadingFactory;
    private static DialogFactory dialogFactory;

    public static void setFactory(LoadingFactory loading, DialogFactory dialog) {
        loadingFactory = loading;
        dialogFactory = dialog;
    }

    public static DialogFactory getDialogFactory() {
        return dialogFactory;
    }
}
