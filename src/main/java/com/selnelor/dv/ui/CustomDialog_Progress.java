/*
 * Builds a progress dialog in the alertdialog_progress layout. The Builder stores the title and
 * message, and create() inflates the layout, fills both text views and sets the layout as the
 * dialog's content.
 */
package com.selnelor.dv.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selnelor.dv.R;

/**
 * Dialog with a title, a spinning progress bar and a message, shown while a long operation runs.
 */
public class CustomDialog_Progress extends Dialog {

    public CustomDialog_Progress(Context context) {
        super(context, R.style.Dialog);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Resolves a string resource with the builder's context; whichever setTitle is called last
         * wins.
         */
        public Builder setTitle(int titleId) {
            return setTitle(context.getString(titleId));
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public CustomDialog_Progress create() {
            CustomDialog_Progress dialog = new CustomDialog_Progress(context);
            // A null title or message just leaves that text view empty, since TextView.setText
            // accepts null.
            View layout = View.inflate(context, R.layout.alertdialog_progress, null);
            ((TextView) layout.findViewById(R.id.tvDialogTitle01)).setText(title);
            ((TextView) layout.findViewById(R.id.tvDialogMessage01)).setText(message);
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
