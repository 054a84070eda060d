/*
 * Closes a dialog both when any of its buttons is clicked and when the dialog is cancelled.
 */
package mobi.jaldafen.textpager;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
