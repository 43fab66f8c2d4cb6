/*
 * Shows a modal text-entry dialog and reports either the entered text or a cancel back to a target
 * fragment, keyed by this fragment's tag. The factory methods pack title, summary, optional
 * starting text and a filter flag into the arguments bundle, and onCreateDialog reads them to
 * build an AlertDialog around the inflated edit box and restyle its title and message. onResume
 * runs after the dialog exists, so it fetches the OK button there, and from then on the text
 * watcher enables that button only while the box is non-empty. Button presses go through onClick
 * to the target's OnEditTextDialogListener.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;

import java.util.EventListener;

public class EditTextDialogFragment extends MyDialogFragment implements DialogInterface.OnClickListener {

	private static final String KEY_STRING_TITLE = "title";
	private static final String KEY_STRING_SUMMARY = "summary";
	private static final String KEY_ORIGINAL_TEXT = "original_string";
	/**
	 * When this flag is true the slash filter is not installed; when it is absent, getBoolean
	 * yields false and slashes are rejected.
	 */
	private static final String KEY_BOOLEAN_UNUSED_FILTER = "KEY_BOOLEAN_UNUSED_FILTER";

	private static int FONT_L_SIZE = 18;
	private static int FONT_M_SIZE = 16;
	private static final String ALERT_TITLE_PACKAGE = "android";
	private static final String ALERT_TITLE_ID = "id";
	private static final String ALERT_TITLE_RESOURCE = "alertTitle";

	private Button mOkButton;

	/**
	 * Base factory that every other overload builds on. It makes the dialog non-cancelable, so
	 * back presses and outside taps do not close it, and it records the target that receives the
	 * result.
	 */
	private static EditTextDialogFragment newInstance(Fragment target, String title, String summary) {
		EditTextDialogFragment instance = new EditTextDialogFragment();
		instance.setCancelable(false);
		instance.setTargetFragment(target, 0);
		Bundle args = new Bundle();
		args.putString(KEY_STRING_TITLE, title);
		args.putString(KEY_STRING_SUMMARY, summary);
		instance.setArguments(args);
		return instance;
	}

	private static EditTextDialogFragment newInstance(Fragment target, String title, String summary, String originalString) {
		EditTextDialogFragment instance = newInstance(target, title, summary);
		Bundle args = instance.getArguments();
		args.putString(KEY_ORIGINAL_TEXT, originalString);
		instance.setArguments(args);
		return instance;
	}

	/**
	 * Adds the flag to the bundle already attached by the base factory. No starting text is
	 * stored, so the box opens empty.
	 */
	public static EditTextDialogFragment newInstance(Fragment target, String title, String summary, boolean isUnusedFilter) {
		EditTextDialogFragment instance = newInstance(target, title, summary);
		Bundle args = instance.getArguments();
		args.putBoolean(KEY_BOOLEAN_UNUSED_FILTER, isUnusedFilter);
		return instance;
	}

	/**
	 * Stacks both extras: the starting text comes from the four-argument overload, and the flag is
	 * then added to that same bundle.
	 */
	public static EditTextDialogFragment newInstance(Fragment target, String title, String summary, String originalString, boolean isUnusedFilter) {
		EditTextDialogFragment instance = newInstance(target, title, summary, originalString);
		Bundle args = instance.getArguments();
		args.putBoolean(KEY_BOOLEAN_UNUSED_FILTER, isUnusedFilter);
		return instance;
	}

	private EditText mEditText;
	/**
	 * Keeps the OK button in step with the box: it is disabled when the text becomes empty and
	 * enabled otherwise.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence text, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence text, int start, int before, int count) {
			// Edits made before onResume has looked up the button are ignored.
			if(mOkButton == null) {
				return;
			}
			if(text.toString().isEmpty()) {
				mOkButton.setEnabled(false);
			} else {
				mOkButton.setEnabled(true);
			}
		}

		@Override
		public void afterTextChanged(Editable arg0) {
		}
	};


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		View view = View.inflate(getActivity(), R.layout.dialog_text_box, null);

		Bundle args = getArguments();

		mEditText = (EditText) view.findViewById(R.id.edit_text);
		// Starting text is set before the watcher is attached, so this setText does not trigger
		// the watcher.
		String str = args.getString(KEY_ORIGINAL_TEXT);
		if(str != null) {
			mEditText.setText(str);
		}
		mEditText.addTextChangedListener(mTextWatcher);

		// Reject slashes unless the filter is disabled
		if(!args.getBoolean(KEY_BOOLEAN_UNUSED_FILTER)) {
			// setFilters replaces any filters already on the view with this single one.
			InputFilter[] filterArray = new InputFilter[1];
			filterArray[0] = new SlashFilter();
			mEditText.setFilters(filterArray);
		}

		builder.setPositiveButton(R.string.ok, this);
		builder.setNegativeButton(R.string.cancel, this);
		builder.setView(view);

		String title = args.getString(KEY_STRING_TITLE);
		String summary = args.getString(KEY_STRING_SUMMARY);
		if(title != null) {
			builder.setTitle(title);
		}
		if(summary != null) {
			builder.setMessage(summary);
		}

		// show() rather than create() is used so the dialog's content views exist and the
		// findViewById lookups below can reach them; the shown dialog is then returned to the
		// DialogFragment.
		AlertDialog dialog = builder.show();

		// Center the title and set its font size
		if(title != null) {
			// Looks up the platform title view by resource name, because it has no public
			// android.R.id constant.
			int titleId = getResources().getIdentifier(ALERT_TITLE_RESOURCE, ALERT_TITLE_ID, ALERT_TITLE_PACKAGE);
			TextView customViewTitle = (TextView) dialog.findViewById(titleId);
			customViewTitle.setGravity(Gravity.CENTER);
			customViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FONT_L_SIZE);
		}

		// Center the message and set its font size
		if(summary != null) {
			TextView customViewMessage = (TextView) dialog.findViewById(android.R.id.message);
			customViewMessage.setGravity(Gravity.CENTER);
			customViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FONT_M_SIZE);
		}

		// Asks for the soft keyboard to stay open while the dialog is visible, so the user can
		// type right away.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		return dialog;
	}

	@Override
	public void onResume() {
		super.onResume();
		if(getDialog() == null) {
			return;
		}
		// The buttons exist only once the dialog is shown, so they are fetched here. OK starts
		// disabled even when starting text was supplied, and the watcher enables it on the next
		// non-empty edit.
		mOkButton = ((AlertDialog) getDialog()).getButton(Dialog.BUTTON_POSITIVE);
		mOkButton.setEnabled(false);
		mOkButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FONT_M_SIZE);

		// Cancel Button
		Button cancelButton = ((AlertDialog) getDialog()).getButton(Dialog.BUTTON_NEGATIVE);
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FONT_M_SIZE);
	}

	/**
	 * Implemented by the target fragment. The tag argument is this dialog's fragment tag, which
	 * lets one listener tell several dialogs apart.
	 */
	public interface OnEditTextDialogListener extends EventListener {
		public void onClickEditTextDialog(String text, String tag);

		public void onClickEditTextDialogCancel(String tag);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// If the target does not implement the listener, the press is ignored; the dialog still
		// closes, because AlertDialog buttons dismiss it.
		OnEditTextDialogListener target;
		try {
			target = (OnEditTextDialogListener) getTargetFragment();
		} catch(ClassCastException e) {
			return;
		}

		switch(which) {
		case AlertDialog.BUTTON_POSITIVE:
			target.onClickEditTextDialog(mEditText.getText().toString(), getTag());
			break;
		case AlertDialog.BUTTON_NEGATIVE:
			target.onClickEditTextDialogCancel(getTag());
		}
	}

	// Rejects input that contains a slash
	class SlashFilter implements InputFilter {
		@Override
		public CharSequence filter(CharSequence source, int arg1, int arg2, Spanned arg3, int arg4, int arg5) {

			if(source.toString().matches("^[^/]+$"))
				return source;
			return "";
		}
	}
}
