package net.brisavia.android.mtg.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import net.brisavia.android.mtg.R;

/**
 * A basic dialog used for editing single values.
 */
public class SingleValueEditDialog extends Dialog implements View.OnClickListener {

    private TextView mValueView;
    private int mCurrentValue;
    private ValueEditListener mListener;

    /**
     * Constructor with default parameters.
     *
     * @param context     Context.
     * @param listener    ValueEditListener to notify when the value has been updated.
     * @param initialValue Initial value.
     * @param title       Title of the dialog.
     */
    public SingleValueEditDialog(Context context, ValueEditListener listener, int initialValue, String title) {
        this(context, listener, initialValue, title, false);
    }

    /**
     * Constructor allowing on overriding some default parameters.
     * (See the other constructor for explanation of params.)
     *
     * @param showFiveSteps If +5/-5 buttons should be displayed.
     */
    public SingleValueEditDialog(Context context, ValueEditListener listener, int initialValue, String title,
                                 boolean showFiveSteps) {
        super(context);
        mListener = listener;
        setContentView(R.layout.change_life_dialog);
        // The five-step buttons still get click listeners below, they are only hidden.
        findViewById(R.id.button_minus_5).setVisibility(showFiveSteps ? View.VISIBLE : View.GONE);
        findViewById(R.id.button_add_5).setVisibility(showFiveSteps ? View.VISIBLE : View.GONE);
        findViewById(R.id.button_minus).setOnClickListener(this);
        findViewById(R.id.button_minus_5).setOnClickListener(this);
        findViewById(R.id.button_add).setOnClickListener(this);
        findViewById(R.id.button_add_5).setOnClickListener(this);
        findViewById(R.id.button_change_life).setOnClickListener(this);
        findViewById(R.id.button_cancel).setOnClickListener(this);
        mValueView = (TextView) findViewById(R.id.currentlife);
        mValueView.setText(String.valueOf(initialValue));
        mCurrentValue = initialValue;
        setTitle(title);
    }

    public void onClick(View view) {

        if (view.getId() == R.id.button_add) {
            // The counter and the label are updated together, so the text shows the running value.
            mValueView.setText(String.valueOf(++mCurrentValue));
        } else if (view.getId() == R.id.button_add_5) {
            mValueView.setText(String.valueOf(mCurrentValue += 5));
        } else if (view.getId() == R.id.button_minus) {
            mValueView.setText(String.valueOf(--mCurrentValue));
        } else if (view.getId() == R.id.button_minus_5) {
            mValueView.setText(String.valueOf(mCurrentValue -= 5));
        } else if (view.getId() == R.id.button_change_life) {
            try {
                // The text is parsed again, so the displayed value is what gets reported. A parse
                // failure or an exception from the listener shows a toast and keeps the dialog
                // open.
                mCurrentValue = Integer.parseInt(mValueView.getText().toString());
                mListener.onValueUpdated(mCurrentValue);
                dismiss();
            } catch (Exception e) {
                Toast.makeText(getContext(),
                        getContext().getText(R.string.life_value_error),
                        Toast.LENGTH_LONG).show();
            }
        } else if (view.getId() == R.id.button_cancel) {
            // Closes without notifying the listener.
            dismiss();
        }
    }

    /**
     * Listener notified of value updates.
     */
    public interface ValueEditListener {
        public void onValueUpdated(int newValue);
    }
}
