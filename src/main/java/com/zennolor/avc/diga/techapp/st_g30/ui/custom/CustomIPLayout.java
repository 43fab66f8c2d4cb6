/*
 * A compound view for entering an address as four numeric fields under a title. The constructors
 * inflate the layout through init, then read the title and the allow-empty flag from XML
 * attributes. Each field's CustomTextWatcher checks that field's full text after every change. It
 * removes non-digit characters or values above 255 and shows an error dialog whose OK returns
 * focus to the field. setIP splits a dotted address into the fields, and getIP joins them back,
 * returning a fixed fallback address when any field is empty.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui.custom;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.SimpleDialog;
import com.zennolor.avc.diga.techapp.st_g30.util.GlobalVariable;
import com.zennolor.avc.diga.techapp.st_g30.util.STG30Util;

public class CustomIPLayout extends LinearLayout {

    private View                mView;
    private TextView            mLayoutTitle;
    private EditText            mFirstNumber;
    private EditText            mSecondNumber;
    private EditText            mThridNumber;
    private EditText            mFourthNumber;
    private boolean isAllowedEmpty = false;

    public CustomIPLayout(Context context) {
        super(context);
        init(context);
    }

    /**
     * Attribute index 0 is the title and index 1 is the allow-empty flag. init runs first so the
     * title view exists before setLayoutTitle. The watchers created in init read isAllowedEmpty at
     * edit time, so setting it afterwards still takes effect.
     */
    public CustomIPLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.CustomIPLayout,
                0, 0);

        String title = a.getString(0);
        if(title != null){
            setLayoutTitle(title);
        }

        isAllowedEmpty = a.getBoolean(1, false);
        // Both values are read before recycle, because the TypedArray must not be used after it is
        // recycled.
        a.recycle();

    }

    /**
     * Same attribute handling as the two-argument constructor; defStyle goes only to the
     * superclass.
     */
    public CustomIPLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.CustomIPLayout,
                0, 0);

        String title = a.getString(0);
        if(title != null){
            setLayoutTitle(title);
        }

        isAllowedEmpty = a.getBoolean(1, false);
        a.recycle();
    }

    private void init(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the returned view is this layout itself, so the lookups below
        // search this view's own children.
        mView = inflater.inflate(R.layout.custom_ip_view, this, true);
        mLayoutTitle = (TextView) mView.findViewById(R.id.layout_title);
        mFirstNumber = (EditText) mView.findViewById(R.id.first);
        mSecondNumber = (EditText) mView.findViewById(R.id.second);
        mThridNumber = (EditText) mView.findViewById(R.id.third);
        mFourthNumber = (EditText) mView.findViewById(R.id.fourth);
        // The raw input type only picks the soft keyboard and does not block other characters, so
        // each field also gets a CustomTextWatcher that rejects non-digits.
        mFirstNumber.setRawInputType(Configuration.KEYBOARD_12KEY);
        mSecondNumber.setRawInputType(Configuration.KEYBOARD_12KEY);
        mThridNumber.setRawInputType(Configuration.KEYBOARD_12KEY);
        mFourthNumber.setRawInputType(Configuration.KEYBOARD_12KEY);
        mFirstNumber.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mSecondNumber.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mThridNumber.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // The last field uses Done and the others use Next, so the keyboard steps through the four
        // fields in order.
        mFourthNumber.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mFirstNumber.addTextChangedListener(new CustomTextWatcher(mFirstNumber));
        mSecondNumber.addTextChangedListener(new CustomTextWatcher(mSecondNumber));
        mThridNumber.addTextChangedListener(new CustomTextWatcher(mThridNumber));
        mFourthNumber.addTextChangedListener(new CustomTextWatcher(mFourthNumber));
    }

    public void updateTextBlackColor() {
        mFirstNumber.setTextColor(getResources().getColor(R.color.text_black));
        mSecondNumber.setTextColor(getResources().getColor(R.color.text_black));
        mThridNumber.setTextColor(getResources().getColor(R.color.text_black));
        mFourthNumber.setTextColor(getResources().getColor(R.color.text_black));
    }

    /**
     * Returns false and keeps the current title when title is null or empty.
     */
    public boolean setLayoutTitle(String title){

        if(title != null && !title.isEmpty() && mLayoutTitle != null){
            mLayoutTitle.setText(title);
            return true;
        }

        return false;
    }

    public boolean setIP(String IP){

        if(STG30Util.validIP(IP)){
            String [] IPBuffer = IP.split("\\.");
            if(IPBuffer != null && IPBuffer.length == 4){
                mFirstNumber.setText(IPBuffer[0].trim());
                mSecondNumber.setText(IPBuffer[1].trim());
                mThridNumber.setText(IPBuffer[2].trim());
                mFourthNumber.setText(IPBuffer[3].trim());
                return true;
            }
        }

        return false;
    }

    public String getIP(){
        if(mFirstNumber != null && !mFirstNumber.getText().toString().isEmpty()
                && mSecondNumber != null && !mSecondNumber.getText().toString().isEmpty()
                && mThridNumber != null && !mThridNumber.getText().toString().isEmpty()
                && mFourthNumber != null && !mFourthNumber.getText().toString().isEmpty()){

            return mFirstNumber.getText().toString() + "." + mSecondNumber.getText().toString() + "."
                    + mThridNumber.getText().toString() + "." + mFourthNumber.getText().toString();
        }

        return isAllowedEmpty ? "0.0.0.0" : "-1.-1.-1.-1";
    }

    /**
     * One watcher per field; it validates that field's whole text after each change and is also
     * the callback target of the error dialog it shows.
     */
    private class CustomTextWatcher implements TextWatcher, SimpleDialog.Callbacks{

        private EditText textview;

        public CustomTextWatcher(EditText textview){
            this.textview = textview;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	Log.d("IP", s + "-" + this.textview.getText() + "-" + start + "-" + before + "-" + count);
            final Activity currentActivity = GlobalVariable.getInstance().getCurrentActivity();
            try{
                //check invalid ascii character
                Editable src = this.textview.getText();
                String value = src.toString();
                // An emptied field is accepted here and left for getIP to handle.
                if(value == null || value.isEmpty()){
                    return ;
                }

                // Strips every digit, so any character left over is a non-digit; e.g. "12a" leaves
                // "a".
                String [] number = new String []{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
                String afterReplace = new String(value);
                for(int i = 0; i < number.length; i++){
                    afterReplace = afterReplace.replaceAll(number[i], "");
                }

                if(!afterReplace.isEmpty()){
                    showInvalidDialog(currentActivity);
                    // temp is the text before the edit point, and the caret returns to its end.
                    // Only one character at start is removed, so a multi-character insert is
                    // trimmed one character per pass as each replace re-enters this watcher.
                    String temp = value.subSequence(0, start).toString();
                    // When empty is allowed and the edit began at position 0, the whole field is
                    // reset to "0" instead of deleting one character.
                    if(isAllowedEmpty && temp.isEmpty()){
                        this.textview.setText("0");
                        return ;
                    }
                    src.replace(start, start + 1, "");
                    this.textview.setSelection(temp.length(), temp.length());
                }else{
                    int replaceValue = Integer.parseInt(value);
                    // E.g. field "25" plus a typed "6" gives "256" with start 2: temp is "25", the
                    // "6" is removed and the caret is set at 2. In this branch the reset to "0" is
                    // checked first and, when taken, no dialog is shown.
                    if(replaceValue < 0 || replaceValue > 255){
                        String temp = value.subSequence(0, start).toString();
                        if(isAllowedEmpty && temp.isEmpty()){
                            this.textview.setText("0");
                            return ;
                        }
                        showInvalidDialog(currentActivity);
                        src.replace(start, start + 1, "");
                        this.textview.setSelection(temp.length(), temp.length());
                    }
                }

            }catch (Exception e){
                // parseInt throws on digit strings beyond int range, e.g. pasting "99999999999"
                // into an empty field. The catch then removes the whole inserted span from start
                // to start+count.
                showInvalidDialog(currentActivity);
                this.textview.getText().replace(start, start + count, "");
                Log.e("Exception", e.toString());
            }
        }

        public void afterTextChanged(Editable s) {

        }
        
        /**
         * Called by SimpleDialog when OK is pressed; gives focus back to the field that held the
         * bad input.
         */
        public void clickOKButtonSimpleDialog() {
			if (this.textview != null) {
				this.textview.requestFocus();
			}
		}
        
        public void onDismissSimpleDialog() {}
        
        /**
         * Builds the error dialog on the activity that GlobalVariable reports as current, passes
         * this watcher as its callbacks, and shows it with no tag.
         */
        private void showInvalidDialog(Activity currentActivity) {
			SimpleDialog dialog = new SimpleDialog(currentActivity,
					currentActivity.getString(R.string.stg30_net_errchara), this);
			dialog.setNotError(false);
			dialog.setErrorCallback(null);
			dialog.show(currentActivity.getFragmentManager(), null);
		}
    }

}
