/*
 * An activity that builds a dialog layout entirely from intent extras: each optional section
 * (title, text, item list, secondary text, yes/no buttons) is filled when its extra is present and
 * hidden with GONE otherwise. Choosing an item finishes with RESULT_OK and the item's position
 * under RETURN_INDEX, while the yes and no buttons finish with RESULT_OK and a boolean under
 * RETURN_YES_NO. A touch that reaches the outer screen view finishes without setting any result.
 */
package com.dralanor.coffeeshop.barista.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralanor.coffeeshop.R;

public class BaristaDialogActivity extends Activity {

    /**
     * Keys for the input extras; a caller puts any subset of them into the launching intent, and
     * only those sections appear.
     */
    public static final String TITLE = "title";
    public static final String TEXT = "text";
    public static final String ITEMS = "items";
    public static final String SECONDARY_TEXT = "secondaryText";
    public static final String POSITIVE_BUTTON_TEXT = "positiveButtonText";
    public static final String NEGATIVE_BUTTON_TEXT = "negativeButtonText";
    /**
     * Result keys: a list choice returns RETURN_INDEX, a question button returns RETURN_YES_NO,
     * and one result never carries both.
     */
    public static final String RETURN_INDEX = "returnIndex";
    public static final String RETURN_YES_NO = "returnYesNo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog);
        // Title
        TextView title = (TextView) this.findViewById(R.id.dialog_title);
        if (this.getIntent().hasExtra(TITLE)) {
            title.setText(this.getIntent().getStringExtra(TITLE));
        } else {
            title.setVisibility(View.GONE);
        }

        // Text
        TextView text = (TextView) this.findViewById(R.id.dialog_text);
        if (getIntent().hasExtra(TEXT)) {
            text.setText(getIntent().getStringExtra(TEXT));
        } else {
            text.setVisibility(View.GONE);
        }

        // Items
        LinearLayout itemsContainer = (LinearLayout) this.findViewById(R.id.dialog_list_container);
        if (getIntent().hasExtra(ITEMS)) {
            String[] items = getIntent().getStringArrayExtra(ITEMS);
            // Each string becomes one inflated row in array order; for items {"Small", "Large"}
            // two rows are added, and tapping "Large" returns index 1.
            for (int i = 0; i < items.length; i++) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View itemView = inflater.inflate(R.layout.dialog_item, null, false);
                TextView itemTextView = (TextView) itemView.findViewById(R.id.dialog_item_title);
                itemTextView.setText(items[i]);
                // The loop variable is copied into a final local so each anonymous listener
                // captures its own row's index rather than the loop counter.
                final int finalIndex = i;
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra(RETURN_INDEX, finalIndex);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                });
                itemsContainer.addView(itemView);
            }
        } else {
            itemsContainer.setVisibility(View.GONE);
        }

        // Secondary text
        TextView secondaryText = (TextView) this.findViewById(R.id.dialog_secondary_text);
        if (getIntent().hasExtra(SECONDARY_TEXT)) {
            secondaryText.setText(getIntent().getStringExtra(SECONDARY_TEXT));
        } else {
            secondaryText.setVisibility(View.GONE);
        }

        // Question buttons
        View dialogQuestionButtons = findViewById(R.id.dialog_question_buttons);
        // Both buttons are shown when POSITIVE_BUTTON_TEXT is present; the no button then takes
        // its label from NEGATIVE_BUTTON_TEXT.
        if (getIntent().hasExtra(POSITIVE_BUTTON_TEXT)) {
            TextView noTextView = (TextView) dialogQuestionButtons.findViewById(R.id.dialog_no_button);
            noTextView.setText(getIntent().getStringExtra(NEGATIVE_BUTTON_TEXT));
            noTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(RETURN_YES_NO, false);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            });
            TextView yesTextView = (TextView) dialogQuestionButtons.findViewById(R.id.dialog_yes_button);
            yesTextView.setText(getIntent().getStringExtra(POSITIVE_BUTTON_TEXT));
            yesTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(RETURN_YES_NO, true);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            });
        } else {
            dialogQuestionButtons.setVisibility(View.GONE);
        }

        // Returning true consumes touches on the content area, so they are handled here and go no
        // further.
        findViewById(R.id.dialog_usable_screen).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // Closing here without setResult means the caller receives RESULT_CANCELED and no data;
        // the first touch event that arrives is enough to finish.
        findViewById(R.id.dialog_screen).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                finish();
                return true;
            }
        });
    }
}
