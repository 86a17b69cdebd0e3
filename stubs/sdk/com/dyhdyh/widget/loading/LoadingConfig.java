// Stand-in for the loading-bar library's LoadingConfig: holds the dialog factory the app installs.
package com.dyhdyh.widget.loading;

import com.dyhdyh.widget.loading.factory.DialogFactory;
import com.dyhdyh.widget.loading.factory.LoadingFactory;

public class LoadingConfig {
    private static DialogFactory dialogFactory;

    public static void setFactory(LoadingFactory loading, DialogFactory dialog) {
        dialogFactory = dialog;
    }

    public static DialogFactory getDialogFactory() {
        return dialogFactory;
    }
}
