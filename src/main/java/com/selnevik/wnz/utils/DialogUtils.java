/*
 * Shows a quantity-entry dialog and reports each change to a registered DialogListener.
 * getInstance hands out a shared instance for the caller's context, setGoodNumChangeListener
 * registers the callback, and showGoodNumDialog builds the view and shows it. The plus and minus
 * controls change the typed number and call confirm at once, the confirm button reports the final
 * value and closes, and cancel goes through dismiss, which also drops the Dialog so the next
 * getInstance builds a new one. Without a listener, plus and minus do nothing and confirm only
 * closes the dialog.
 */
package com.selnevik.wnz.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selnevik.wnz.Const;
import com.selnevik.wnz.R;

public class DialogUtils {

	private Context mContext;
	private View view;
	private EditText edt_number;
	private Button btn_confirm;
	private Button btn_cancel;
	/**
	 * Starting quantity; 0 means the field starts empty rather than showing 0.
	 */
	private int startNum;
	private Dialog dialog;
	private DialogListener listener;
	/**
	 * Shared instance managed by getInstance; it holds on to the last context passed in.
	 */
	private static DialogUtils instance = null;

	public DialogUtils(Context mContext, int startNum) {
		super();
		this.mContext = mContext;
		this.startNum = startNum;
		dialog = new Dialog(mContext);
		// Transparent window background, so only the inflated layout's own drawing shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// The title bar is removed here, before showGoodNumDialog sets any content, because the
		// window feature must be requested first.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/*
	 * 商品数量弹窗
	 */
	public void showGoodNumDialog() {
		// Each call inflates a fresh view and wires new listeners, so showing again replaces the
		// earlier content.
		view = View.inflate(mContext, R.layout.dialog_goodnum, null);
		edt_number = (EditText) view.findViewById(R.id.edt_number);
		if (startNum == 0)
			edt_number.setText("");
		else {
			// For startNum 12 the text is "12" and the cursor goes to position 2, after the last
			// digit.
			edt_number.setText(String.valueOf(startNum));
			int length = String.valueOf(startNum).length();
			edt_number.setSelection(length);
		}
		// At most four characters can be typed; the plus button is bounded separately by
		// Const.MAXNUMBER.
		edt_number.setFilters(new InputFilter[] { new LengthFilter(4) });
		btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		view.findViewById(R.id.txt_add).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!edt_number.getText().toString().equals("")) {
					int number = Integer.parseInt(edt_number.getText().toString());
					if (listener != null && edt_number != null) {
						// Increments only while below Const.MAXNUMBER, but still rewrites the text
						// and calls confirm, so at the cap the listener gets the same value again.
						if (number < Const.MAXNUMBER)
							number++;
						edt_number.setText(String.valueOf(number));
						listener.confirm(number);
					}
				}
			}
		});
		view.findViewById(R.id.txt_minus).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (edt_number.getText().toString().equals(""))
					return;
				int number = Integer.parseInt(edt_number.getText().toString());
				if (listener != null && edt_number != null) {
					number--;
					// Clamped at 0: a press at 0 leaves 0 and still reports 0.
					if (number < 0)
						number = 0;
					edt_number.setText(String.valueOf(number));
					listener.confirm(number);
				}

			}
		});
		btn_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (edt_number.getText().toString().equals(""))
					Toast.makeText(mContext, "输入的数据不能为空", Toast.LENGTH_SHORT).show();
				else if (listener != null && edt_number != null) {
					listener.confirm(Integer.parseInt(edt_number.getText().toString()));
				}
				// Closes even after the empty-field toast; the Dialog object is kept, so
				// getInstance can reuse this instance.
				dialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes through dismiss so the Dialog is dropped and the next getInstance builds a
				// new instance.
				dismiss();

			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Reuses the instance only for the same context while its dialog is still there (cancel clears
	 * it); the quantity shown is always the given startNum.
	 */
	public static DialogUtils getInstance(Context context, int startNum) {
		// The context is compared by identity, so a different Activity gets a new instance.
		if (instance == null || instance.mContext != context || instance.dialog == null) {
			instance = new DialogUtils(context, startNum);
		}
		instance.startNum = startNum;
		return instance;
	}

	public void setGoodNumChangeListener(DialogListener listener) {
		this.listener = listener;
	}

	public void dismiss() {
		// The null check makes repeated calls harmless. Afterwards this instance has no Dialog and
		// must not be shown again; getInstance replaces it.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

	}

	/**
	 * Receives the quantity after each plus or minus press and on confirm.
	 */
	public interface DialogListener {
		public void confirm(int number);
	}
}
