/*
 * Dialog for adding or editing one card entry: a name field with autocomplete from
 * OracleCursorAdapter, and one amount with plus and minus buttons. OK passes the name, the set
 * given at construction and the amount to the listener; an empty name shows a toast instead. The
 * "continue adding" checkbox is loaded from the default shared preferences at construction and
 * saved on every dismiss. When it is checked, OK resets the fields for another entry and keeps the
 * dialog open. Callers open it with show(listId), which sets the amount label.
 */
package net.brisavia.android.mtg.cardlists;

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
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;

public class UserListCardEditDialog extends Dialog implements android.view.View.OnClickListener {

	private static final boolean CONTINUOUS_ADDING_CARD_LISTS_DEFAULT = false;
	private static final String CONTINUOUS_ADDING_CARD_LISTS = "pref.card.list.edit.card.continuous.add.boolean";
	private AutoCompleteTextView mCardNameEdit;
	private EditText mCardAmountEdit;
	private CollectionCardEditDialogListener mListener;
	private String mSetName;
	private Context mContext;

	public UserListCardEditDialog(Context context, String mainCardName, String setName, int mainAmount, CollectionCardEditDialogListener listener) {
		super(context);
		// A null name is treated as empty, meaning a new card; this decides the title and the
		// focused field below.
		if (mainCardName == null) {
			mainCardName = "";
		}
		mContext = context;
		mListener = listener;
		mSetName = setName;
		setContentView(R.layout.card_edit_dialog);
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.increase_amount1).setOnClickListener(this);
		findViewById(R.id.decrease_amount1).setOnClickListener(this);
		// Only the first amount row of the shared layout is used here.
		findViewById(R.id.card_amount2_row).setVisibility(View.GONE);
		mCardNameEdit = (AutoCompleteTextView) findViewById(R.id.card_name);
		mCardAmountEdit = (EditText) findViewById(R.id.card_amount1);
		mCardNameEdit.setAdapter(new OracleCursorAdapter(context));
		mCardAmountEdit.setText(String.valueOf(mainAmount));
		mCardNameEdit.setText(mainCardName);
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		CheckBox continueAddingCheckBox = (CheckBox) findViewById(R.id.continue_adding);
		boolean checked = sp.getBoolean(CONTINUOUS_ADDING_CARD_LISTS, CONTINUOUS_ADDING_CARD_LISTS_DEFAULT);
		continueAddingCheckBox.setChecked(checked);
		
		// With an empty name the dialog opens as "add" with the name field focused; otherwise it
		// opens as "edit" with the amount focused.
		if (mainCardName.length() == 0) {
			setTitle(context.getString(R.string.add_card));
			mCardNameEdit.requestFocus();
		} else {
			setTitle(context.getString(R.string.edit_card));
			mCardAmountEdit.requestFocus();
		}
	}

	@Override
	public final void onClick(View view) {
		// Text that is not a whole number, including empty text, counts as 0. Plus on an empty
		// field then gives 1, and OK passes 0.
		int mainAmount = 0;
		try {
			mainAmount = Integer.parseInt(mCardAmountEdit.getText().toString());
		} catch (Exception e) {
			//ignore
		}
		if (view.getId() == R.id.cancel) {
			dismiss();
		} else if (view.getId() == R.id.ok) {
			onOkClicked(mainAmount);
		} else if (view.getId() == R.id.increase_amount1) {
			mainAmount += 1;
			mCardAmountEdit.setText(String.valueOf(mainAmount));
		} else if (view.getId() == R.id.decrease_amount1) {
			onDecreaseClicked(mainAmount, mCardAmountEdit);
		}
	}

	/**
	 * Clamps at zero: 3 becomes 2, and 0 stays 0.
	 */
	public final void onDecreaseClicked(int amount, EditText editText) {
		amount -= 1;
		editText.setText(String.valueOf(amount < 0 ? 0 : amount));
	}

	public final void onOkClicked(int mainAmount) {
		if (mCardNameEdit.getText().length() == 0) {
			Toast.makeText(mContext, mContext.getText(R.string.no_card_name_error), Toast.LENGTH_LONG).show();
		} else {
			// The listener runs before the dialog closes or resets.
			mListener.onCardDetailsUpdated(mCardNameEdit.getText().toString(), mSetName, mainAmount);
			CheckBox continueAddingCheckBox = (CheckBox) findViewById(R.id.continue_adding);
			boolean checked = continueAddingCheckBox.isChecked();
			if (!checked) {
				dismiss();
			} else {
				// Continue-adding mode clears the name and resets the amount to 1 for the next
				// card.
				mCardNameEdit.setText("");
				mCardAmountEdit.setText("1");
			}
		}
	}

	@Override
	public void dismiss() {
		// Hides the soft keyboard, then saves the checkbox state with commit, which writes
		// synchronously, before the dialog closes.
		InputMethodManager inputMethodManager = (InputMethodManager) mCardNameEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(mCardNameEdit.getApplicationWindowToken(), 0);
		CheckBox continueAddingCheckBox = (CheckBox) findViewById(R.id.continue_adding);
		boolean checked = continueAddingCheckBox.isChecked();
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(CONTINUOUS_ADDING_CARD_LISTS, checked);
		edit.commit();
		
		super.dismiss();
	}

	public final void show(long listId) {
		TextView textView = (TextView) findViewById(R.id.card_amount1_label);
		// The label reads wishlist only for the wishlist id; any other list id shows collection.
		if (listId == MtgTrackerContentProvider.CardsCardList.CARDLIST_WISHLIST) {
			textView.setText(R.string.wishlist);
		} else {
			textView.setText(R.string.collection);
		}
		super.show();
		if (mCardNameEdit.hasFocus()) {
			// The keyboard request is posted to the name field, so it runs after show() has
			// returned.
			mCardNameEdit.post(new Runnable() {
				@Override
				public void run() {
					InputMethodManager inputMethodManager = (InputMethodManager) mCardNameEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.showSoftInput(mCardNameEdit, 0);
				}
			});
		}
	}

	/**
	 * Receives the entered name, the set from the constructor and the parsed amount.
	 */
	public interface CollectionCardEditDialogListener {

		void onCardDetailsUpdated(String name, String set, int amount);

	}
}
