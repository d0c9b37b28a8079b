/*
 * An AlertDialog that shows a custom layout with a message taken from a string resource ID given
 * at construction.
 */
package ir.pelnolia.view;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import ir.pelnolia.rokh2.R;

public class XProgressDialog extends AlertDialog {

    private int resIdString;

    public XProgressDialog(Context context, int resIdString) {
        super(context);
        this.resIdString = resIdString;
    }

    @Override
    public void show() {
        // The layout is set after super.show() so that it replaces the content AlertDialog
        // installs while showing.
        super.show();
        setContentView(R.layout.custom_progress);
        XTextView txtMessage = (XTextView) findViewById(R.id.txtMessage);
        txtMessage.setText(resIdString);
    }
}
