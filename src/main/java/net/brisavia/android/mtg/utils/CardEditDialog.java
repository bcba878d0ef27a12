/*
 * Dialog for entering a card name, with autocompletion, and two counts whose labels depend on the
 * type passed to show(int). Plus and minus buttons step the counts. OK passes the name and counts
 * to the listener, then either closes the dialog or clears it for the next card, depending on the
 * continue-adding checkbox. That checkbox's state is read from default shared preferences at
 * construction and written back on every dismiss.
 */
package net.brisavia.android.mtg.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.brisavia.android.mtg.OracleCursorAdapter;
import net.brisavia.android.mtg.R;

public class CardEditDialog extends Dialog implements View.OnClickListener {

    /**
     * Type constants accepted by show(int); any other value leaves the labels as the layout
     * defines them.
     */
    public static final int DECK = 0;
    public static final int WISHLIST = 1;
    public static final int TRADE = 2;

    private Context mContext;

    private EditText mCardAmount1Edit;
    private AutoCompleteTextView mCardNameEdit;
    private EditText mCardAmount2Edit;

    private CardEditDialogListener mListener;

    /**
     * Preference key under which the continue-adding checkbox state persists between dialogs.
     */
    private static final String CONTINUOUS_ADDING_DECK = "add.card.deck.dialog.continuous.add.boolean";
    private static final boolean CONTINUOUS_ADDING_DECK_DEFAULT = false;

    public CardEditDialog(Context context, String cardname, int cardAmount1, int cardAmount2, CardEditDialogListener listener) {
        super(context);
        // A null name is treated as empty, which selects add mode below.
        if (cardname == null) cardname = "";
        mContext = context;
        mListener = listener;

        setContentView(R.layout.card_edit_dialog);

        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.increase_amount1).setOnClickListener(this);
        findViewById(R.id.decrease_amount1).setOnClickListener(this);
        findViewById(R.id.increase_amount2).setOnClickListener(this);
        findViewById(R.id.decrease_amount2).setOnClickListener(this);
        mCardNameEdit = (AutoCompleteTextView) findViewById(R.id.card_name);
        mCardAmount1Edit = (EditText) findViewById(R.id.card_amount1);
        mCardAmount2Edit = (EditText) findViewById(R.id.card_amount2);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean continuouslyAdd = pref.getBoolean(CONTINUOUS_ADDING_DECK, CONTINUOUS_ADDING_DECK_DEFAULT);
        ((CheckBox) findViewById(R.id.continue_adding)).setChecked(continuouslyAdd);
        mCardNameEdit.setAdapter(new OracleCursorAdapter(context));

        mCardAmount1Edit.setText(String.valueOf(cardAmount1));
        mCardAmount2Edit.setText(String.valueOf(cardAmount2));

        mCardNameEdit.setText(cardname);

        // An empty name means adding, so focus goes to the name field. Otherwise the dialog is
        // editing, and focus goes to the first count.
        if (cardname.length() == 0) {
            setTitle(context.getString(R.string.add_card));
            mCardNameEdit.requestFocus();
        } else {
            setTitle(context.getString(R.string.edit_card));
            mCardAmount1Edit.requestFocus();
        }
    }

    @Override
    public final void onClick(View v) {
        // Empty or unparsable text counts as 0, so pressing plus on an empty field writes 1.
        int amount1 = 0;
        int amount2 = 0;
        try {
            amount1 = Integer.parseInt(mCardAmount1Edit.getText().toString());
        } catch (Exception e2) {
        }

        try {
            amount2 = Integer.parseInt(mCardAmount2Edit.getText().toString());
        } catch (Exception e) {
        }

        // Both counts are parsed before dispatch, whichever button was pressed.
        if (v.getId() == R.id.cancel) dismiss();
        else if (v.getId() == R.id.ok) onOkClicked(amount1, amount2);
        else if (v.getId() == R.id.increase_amount1) {
            amount1++;
            mCardAmount1Edit.setText(String.valueOf(amount1));
        } else if (v.getId() == R.id.decrease_amount1) onDecreaseClicked(amount1, mCardAmount1Edit);
        else if (v.getId() == R.id.increase_amount2) {
            amount2++;
            mCardAmount2Edit.setText(String.valueOf(amount2));
        } else if (v.getId() == R.id.decrease_amount2) onDecreaseClicked(amount2, mCardAmount2Edit);
    }

    /**
     * Clamps at zero: "0" decrements to -1 and is written back as 0, and a typed -3 also becomes
     * 0.
     */
    public final void onDecreaseClicked(int amount, EditText view) {
        amount--;
        if (amount < 0) amount = 0;
        view.setText(String.valueOf(amount));
    }

    public final void onOkClicked(int amount1, int amount2) {
        boolean continuous;
        // With no name, a toast is shown, the dialog stays open and the listener is not called.
        if (mCardNameEdit.getText().length() == 0) {
            Toast.makeText(mContext, mContext.getText(R.string.no_card_name_error), Toast.LENGTH_LONG).show();
        } else {
            mListener.onCardDetailesUpdated(mCardNameEdit.getText().toString(), amount1, amount2);
            continuous = ((CheckBox) findViewById(R.id.continue_adding)).isChecked();
            if (!continuous) dismiss();
            else {
                mCardNameEdit.setText("");
                if (amount1 > 0) mCardAmount1Edit.setText("1");
                else mCardAmount1Edit.setText("0");
                if (amount2 > 0) mCardAmount2Edit.setText("1");
                else mCardAmount2Edit.setText("0");
            }
        }
    }

    @Override
    public void dismiss() {
        // Cancel and non-continuous OK both close through here, so each of them hides the keyboard
        // and stores the checkbox state. commit writes synchronously before the dialog closes.
        InputMethodManager imm = (InputMethodManager) mCardNameEdit.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mCardNameEdit.getApplicationWindowToken(), 0);
        boolean checked = ((CheckBox) findViewById(R.id.continue_adding)).isChecked();
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(mContext)
                .edit();
        edit.putBoolean(CONTINUOUS_ADDING_DECK, checked);
        edit.commit();
        super.dismiss();
    }

    /**
     * Sets the two count labels for the given type before showing the dialog.
     */
    public final void show(int type) {
        TextView label1 = (TextView) findViewById(R.id.card_amount1_label);
        TextView label2 = (TextView) findViewById(R.id.card_amount2_label);              
        switch(type) {
        case DECK: 
                label1.setText(R.string.main_deck);
                label2.setText(R.string.sideboard);
                break;
        case WISHLIST: 
                label1.setText(R.string.wishlist);
                label2.setText(R.string.collection);
                break;
        case TRADE: 
                label1.setText(R.string.myCards);
                label2.setText(R.string.theirCards);
                break;
        }
        super.show();
        // The keyboard is requested only when the name field holds focus, which is add mode. The
        // request is posted so it runs after the dialog window is shown.
        if (mCardNameEdit.hasFocus()) {
            mCardNameEdit.post(new Runnable() {

                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) mCardNameEdit.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mCardNameEdit, 0);
                }
            });
        }
    }

    /**
     * Receives the entered name and the two counts in the same order as the labels set by
     * show(int).
     */
    public interface CardEditDialogListener {
        public void onCardDetailesUpdated(String cardName, int amount1, int amount2);
    }

}
