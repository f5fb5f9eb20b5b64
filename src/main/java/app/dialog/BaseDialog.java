/*
 * Passes the given root and the BASE_DIALOG type up to the dialog support base.
 */
package app.dialog;

import model.Root;
import model.Types;

import ui.DialogSupport;

public class BaseDialog extends DialogSupport {

    public BaseDialog(Root root) {
        super(root, Types.BASE_DIALOG);
    }
}
