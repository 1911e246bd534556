/*
 * Shows an update dialog that either blocks the app or only advises. Builder collects optional
 * texts and a theme, create() fills every unset text from string resources chosen by the Action,
 * and engage() builds the themed AlertDialog and shows it. With KILL the only button opens the
 * store listing and then ends the app's own process, and cancelling ends it too. With WARN a
 * negative button is added, and declining or cancelling only dismisses the dialog.
 */
package com.dralanor.coffeeshop.barista.killswitch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dralanor.coffeeshop.R;
import com.dralanor.coffeeshop.barista.dialog.ThemedAlertDialogBuilder;
import com.dralanor.coffeeshop.crema.util.IntentUtil;

public class Killswitch {

    /**
     * KILL leaves no way to keep using the app without updating; WARN lets the user carry on.
     */
    public static enum Action {
        KILL,
        WARN
    }

    public static class Builder {

        private final Context context;
        private Action action;
        private int theme;

        private String title;
        private String message;
        private String positiveButton;
        private String negativeButton;

        public Builder(Context context, Action action) {
            // Uses 3 as the theme when none is given; the value is passed unchanged to
            // ThemedAlertDialogBuilder.
            this(context, action, 3);
        }
        
        public Builder(Context context, Action action, int theme) {
            this.context = context;
            this.action = action;
            this.theme = theme;
        }
        
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String positiveButton) {
            this.positiveButton = positiveButton;
            return this;
        }

        public Builder setNegativeButton(String negativeButton) {
            this.negativeButton = negativeButton;
            return this;
        }

        /**
         * Each text left null is replaced; for example, a KILL builder with only a message set
         * gets the update-required title, the given message and the shared positive and negative
         * button strings.
         */
        public Killswitch create() {
            return new Killswitch(context, theme,
                    title != null ? title : context.getString(action == Action.KILL ? R.string.killswitch_update_required_title : R.string.killswitch_update_available_title),
                    message != null ? message : context.getString(action == Action.KILL ? R.string.killswitch_update_required_text : R.string.killswitch_update_available_text),
                    positiveButton != null ? positiveButton : context.getString(R.string.killswitch_positive_button),
                    negativeButton != null ? negativeButton : context.getString(R.string.killswitch_negative_button),
                    action);
        }

        /**
         * Builds a new Killswitch and shows its dialog in one call; nothing is kept, so each call
         * shows another dialog.
         */
        public void engage() {
            create().engage();
        }
    }

    private final Context context;
    private final int theme;
    private final String title;
    private final String message;
    private final String positiveButton;
    private final String negativeButton;
    private final Action action;

    /**
     * Private so instances come only from Builder.create(), which guarantees that no text is null.
     */
    private Killswitch(Context context, int theme, String title, String message, String positiveButton, String negativeButton, Action action) {
        this.context = context;
        this.theme = theme;
        this.title = title;
        this.message = message;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
        this.action = action;
    }

    
    public void engage() {
        AlertDialog.Builder builder = ThemedAlertDialogBuilder.createBuilder(context, theme);
        // Both actions open the store listing; only KILL then ends the process, so with WARN the
        // app keeps running.
        DialogInterface.OnClickListener onUpgradeClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                IntentUtil.openAppInPlaystore(context);
                if (action == Action.KILL) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        };
        builder.setTitle(title).setMessage(message).setPositiveButton(positiveButton, onUpgradeClick);
        // The negative button is added only for WARN, so a KILL dialog offers no way to decline.
        if (action == Action.WARN) {
            builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        Dialog dialog = builder.create();
        // Cancelling, for example with the back button, is the remaining way out of a KILL dialog,
        // so it also ends the process.
        if (action == Action.KILL) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
        } else if (action == Action.WARN) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                }
            });
        }
        dialog.show();
    }
}
