/*
 * Stand-in for Fabric's CommonUtils (io.fabric.sdk.android.services.common), written for this
 * build because no registry serves it. Only hideKeyboard, which really hides the soft keyboard
 * shown for the view through InputMethodManager; none of the library's other helpers.
 */
package io.fabric.sdk.android.services.common;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class CommonUtils {

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
