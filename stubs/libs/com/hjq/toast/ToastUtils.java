/*
 * Stand-in for the ToastUtils library (com.hjq.toast.ToastUtils), which no registry serves.
 * Written from the callers: the Application calls ToastUtils.init(this); ExtKt.AppShowToast,
 * CleanMDialog2 and CloseAccountActivity call ToastUtils.show(text).
 * What it does: shows an android.widget.Toast with the text (String.valueOf for non-text objects)
 * on the main thread, from any thread, using the Application context given to init(). A new toast
 * replaces the one still on screen. Texts longer than 20 characters stay up longer.
 * Left out: custom toast styles, views, gravity, interceptors, resource-id lookup and every other
 * member the app does not call.
 */
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {

    /** Texts longer than this are shown with Toast.LENGTH_LONG. */
    private static final int SHORT_TEXT_MAX = 20;

    private static volatile Application application;
    private static volatile Handler mainHandler;
    /** The toast on screen; touched on the main thread only. */
    private static Toast current;

    private ToastUtils() {
    }

    /** Must be called once, from Application.onCreate, before show(). */
    public static void init(Application app) {
        if (app == null) {
            throw new NullPointerException("application == null");
        }
        mainHandler = new Handler(Looper.getMainLooper());
        application = app;
    }

    /** Shows {@code text} as a toast; may be called from any thread. */
    public static void show(Object text) {
        final Application app = application;
        if (app == null) {
            throw new IllegalStateException("ToastUtils.init(Application) has not been called");
        }
        final CharSequence message = text instanceof CharSequence
                ? (CharSequence) text : String.valueOf(text);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(app, message);
        } else {
            mainHandler.post(() -> showNow(app, message));
        }
    }

    private static void showNow(Application app, CharSequence message) {
        if (current != null) {
            current.cancel();
        }
        int duration = message.length() > SHORT_TEXT_MAX ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        current = Toast.makeText(app, message, duration);
        current.show();
    }
}
