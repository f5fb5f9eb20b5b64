/*
 * Handles long presses in two ways, chosen by kind. For kind 0, target is the sticker adapter and
 * argument a file path; if the pressed view has a tag and the path is still in the adapter's list,
 * it shows a delete confirmation dialog whose listener removes that entry. For any other kind,
 * target is a reflected Method that is invoked on the Controller held in argument, with the
 * pressed view as its only argument. Every throwable is rethrown unchanged, so reflection's
 * checked exceptions pass through onLongClick.
 */
package com.draroza.editor.ui;

import android.content.Context;
import android.view.View;

import app.dialog2.DialogHelper;
import app.menu.Controller;

import com.draroza.screenshot.R;

import java.lang.reflect.Method;

public final class ActionLongClickListener implements View.OnLongClickListener {

    // kind 0: ask to delete a sticker file; any other kind: invoke a handler method on the view
    public final int kind;
    public final Object target;
    public final Object argument;

    public ActionLongClickListener(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final boolean onLongClick(View view) {
        try {
            switch (kind) {
                case 0:
                    StickerFragment.StickerAdapter adapter = (StickerFragment.StickerAdapter) target;
                    // The position is looked up from argument; the view's tag is only checked for
                    // null, and an untagged view gives -1.
                    int pos;
                    String tag = (String) view.getTag();
                    if (tag != null) {
                        pos = adapter.paths.indexOf((String) argument);
                    } else {
                        pos = -1;
                    }
                    // indexOf returns -1 when the path has already left the list, so no dialog
                    // appears, but the press is still reported as handled.
                    if (pos >= 0) {
                        int titleId = R.string.sticker_delete_title;
                        Context context = adapter.context;
                        DeleteFileListener listener = new DeleteFileListener(adapter, pos);
                        DialogHelper.showConfirmDialogRes(context, titleId, null, listener);
                    }
                    return true;
                default:
                    // The reflected method must accept exactly one View parameter, since it is
                    // called with a one-element array holding the view.
                    Method method = (Method) target;
                    Controller controller = (Controller) argument;
                    Object[] param = new Object[]{view};
                    method.invoke(controller, param);
                    return true;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original throwable is thrown
        // as is; the RuntimeException return type only lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }
}
