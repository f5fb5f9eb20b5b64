/*
 * A final dialog that adds nothing to BaseDialog except that it cannot be subclassed.
 */
package app.dialog;

import model.Root;

public final class DefaultDialog extends BaseDialog {

    public DefaultDialog(Root root) {
        super(root);
    }
}
