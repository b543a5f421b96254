/*
 * A static method, not a constructor despite sharing the class name, that toasts a fixed notice
 * using the view's context.
 */
package com.fenvimex.microcar.tools;

import android.view.View;

public class Useless {
    public static void Useless(View view) {
        ToastUtil.Toast(view.getContext(), "当前功能调试中，敬请谅解");
    }
}
