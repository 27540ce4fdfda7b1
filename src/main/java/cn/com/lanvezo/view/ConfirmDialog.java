/*
 * Shows a confirmation dialog with a message and up to two buttons, built from
 * R.layout.dialog_confirm. Callers set the message, button labels, visibilities and click
 * listeners, which are kept in fields; onCreate then looks up the views, and init copies the
 * stored values onto them. Only setMessage and setBtnPositiveVisible also push their value to a
 * view that already exists; the other setters take effect only if called before onCreate runs.
 */
package cn.com.lanvezo.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.lanvezo.R;
import cn.com.lanvezo.util.StringUtils;

public class ConfirmDialog extends AlertDialog {

	private Button btnPositive;
	private Button btnNegative;
	
	private Context mContext;
	
	private String message;
	
	/**
	 * Both visibility fields default to 0, which equals View.VISIBLE, so both buttons show unless
	 * a setter changes them.
	 */
	private int positiveVisible;
	private int negativeVisible;
	
	private String btnPositiveValue;
	private String btnNegativeValue;
	
	private TextView tvMessage;

	private View.OnClickListener positiveListener;
	private View.OnClickListener negativeListener;
	
	public ConfirmDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    protected ConfirmDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    protected ConfirmDialog(Context context, boolean cancelable, final DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_confirm);
		
		btnPositive = (Button) findViewById(R.id.btn_positive);
		init();
	}
	
	public void setMessage(String message){
		this.message = message;
		// Before onCreate, tvMessage is null, so the value is only stored here and init applies it
		// later.
		if(tvMessage!=null){
			tvMessage.setText(message);
		}
	}
	
	public void setBtnPositiveVisible(int visible){
		this.positiveVisible = visible;
		if(btnPositive!=null){
			btnPositive.setVisibility(visible);
		}
	}
	
	public void setBtnNegativeVisible(int visible){
		this.negativeVisible = visible;
	}
	
	public void setPositiveClickListener(View.OnClickListener listener){
		this.positiveListener = listener;
	}
	
	public void setNegativeClickListener(View.OnClickListener listener){
		this.negativeListener = listener;
	}

	public void setBtnPositiveValue(String val){
		this.btnPositiveValue = val;
	}
	
	public void setBtnNegativeValue(String val){
		this.btnNegativeValue = val;
	}

	/**
	 * Runs from onCreate after setContentView, so findViewById can resolve the layout's views; a
	 * blank label keeps the layout's own button text, and a null listener leaves that button
	 * without one.
	 */
	private void init() {
		
		btnPositive = (Button)findViewById(R.id.btn_positive);
		btnNegative = (Button)findViewById(R.id.btn_negative);
		tvMessage = (TextView)findViewById(R.id.tv_dialog_content);
		
		if (StringUtils.isNotBlank(btnPositiveValue)) {
			btnPositive.setText(btnPositiveValue);
		}
		
		if (StringUtils.isNotBlank(btnNegativeValue)) {
			btnNegative.setText(btnNegativeValue);
		}
		
		if(TextUtils.isEmpty(message)){
			tvMessage.setText("");
		}else{
			tvMessage.setText(message);
		}
		
		btnPositive.setVisibility(positiveVisible);
		btnNegative.setVisibility(negativeVisible);
		
		if(positiveListener!=null){
			btnPositive.setOnClickListener(positiveListener);
		}
		
		if(negativeListener!=null){
			btnNegative.setOnClickListener(negativeListener);
		}
		
	}
	
}
