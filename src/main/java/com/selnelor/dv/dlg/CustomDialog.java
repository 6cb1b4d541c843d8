/*
 * Builds styled dialogs through a Builder that collects texts and listeners, and makes views only
 * in create(). create() picks one of two layouts: a list of entries when setEntres was given an
 * array, otherwise a message with OK and Cancel buttons. Both layouts share the title and a Cancel
 * button, and bindButton wires the buttons. A button click goes to the caller's listener with the
 * button's DialogInterface code, or simply dismisses the dialog when no listener was given.
 */
package com.selnelor.dv.dlg;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selnelor.dv.R;

/**
 * Dialog with a title and either a message with up to two buttons, or a list of entries with the
 * current one marked; picking an entry reports it and closes the dialog.
 */
public class CustomDialog extends android.app.Dialog {

    public CustomDialog(Context context) {
        super(context, R.style.Dialog);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private CharSequence[] entries;
        private AdapterView.OnItemClickListener itemListener;
        /**
         * -1 matches no position, so no row shows the mark until setCurSelected is called.
         */
        private int curSelected = -1;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(textId), listener);
        }

        public Builder setCurSelected(int position) {
            curSelected = position;
            return this;
        }

        /**
         * A non-null array switches create() to the list layout, where the message and the
         * positive button are ignored.
         */
        public Builder setEntres(CharSequence[] entries, AdapterView.OnItemClickListener listener) {
            this.entries = entries;
            itemListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout;
            Button btnCancel;
            // The choice rests on entries alone, so an empty array still gives the list form, just
            // with no rows.
            if (entries != null) {
                layout = inflater.inflate(R.layout.dialog_listshow, null);
                ListView list = (ListView) layout.findViewById(R.id.ListView01);
                list.setAdapter(new ArrayAdapter<CharSequence>(context, R.layout.list_items,
                        R.id.ItemTitle, entries) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Rows are recycled through convertView, so the mark's visibility is set
                        // on every call, in both directions. INVISIBLE rather than GONE keeps the
                        // row's layout the same whether it is marked or not. For example, with
                        // curSelected 2 only the third row shows imagelast.
                        View row = super.getView(position, convertView, parent);
                        row.findViewById(R.id.imagelast).setVisibility(
                                position == curSelected ? View.VISIBLE : View.INVISIBLE);
                        return row;
                    }
                });
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The caller's listener runs first and then the dialog closes, so a pick
                        // always dismisses it, with or without a listener.
                        if (itemListener != null) {
                            itemListener.onItemClick(parent, view, position, id);
                        }
                        dialog.dismiss();
                    }
                });
                btnCancel = (Button) layout.findViewById(R.id.btnCancel01);
            } else {
                layout = inflater.inflate(R.layout.dialog_confirm, null);
                ((TextView) layout.findViewById(R.id.tvDialogMessage)).setText(message);
                btnCancel = (Button) layout.findViewById(R.id.btnDialogCancel);
                // Only the message form has an OK button, and positiveText decides through
                // bindButton whether it shows.
                bindButton(dialog, (Button) layout.findViewById(R.id.btnDialogOK), positiveText,
                        positiveListener, DialogInterface.BUTTON_POSITIVE);
            }
            ((TextView) layout.findViewById(R.id.tvDialogTitle)).setText(title);
            // The Cancel button of either layout is bound the same way, so leaving negativeText
            // null hides it.
            bindButton(dialog, btnCancel, negativeText, negativeListener,
                    DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Hides the button when text is null. Otherwise a click calls listener with the dialog and
         * which, and that listener must dismiss the dialog itself, because the dialog closes on
         * its own only when no listener was given.
         */
        private static void bindButton(final CustomDialog dialog, Button button, String text,
                final DialogInterface.OnClickListener listener, final int which) {
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
