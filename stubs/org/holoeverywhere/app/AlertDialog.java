/* Stand-in for HoloEverywhere: the platform's alert dialog, whose builder creates this type. */
package org.holoeverywhere.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog extends android.app.AlertDialog {
    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder extends android.app.AlertDialog.Builder {
        private CharSequence title;
        private CharSequence message;
        private int positiveText;
        private DialogInterface.OnClickListener positiveListener;

        public Builder(Context context) {
            super(context);
        }

        @Override
        public Builder setTitle(CharSequence title) {
            this.title = title;
            super.setTitle(title);
            return this;
        }

        @Override
        public Builder setMessage(CharSequence message) {
            this.message = message;
            super.setMessage(message);
            return this;
        }

        @Override
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            positiveText = textId;
            positiveListener = listener;
            super.setPositiveButton(textId, listener);
            return this;
        }

        /** Shows what the platform builder holds, items included. */
        @Override
        public android.app.AlertDialog show() {
            android.app.AlertDialog dialog = super.create();
            dialog.show();
            return dialog;
        }

        /**
         * Unlike the platform builder, create() keeps only the title, message and a positive
         * button given by resource id; items, other buttons and views are dropped, though show()
         * keeps them.
         */
        @Override
        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(getContext());
            dialog.setTitle(title);
            dialog.setMessage(message);
            if (positiveText != 0) {
                dialog.setButton(BUTTON_POSITIVE, getContext().getText(positiveText), positiveListener);
            }
            return dialog;
        }
    }
}
