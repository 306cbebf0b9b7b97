/*
 * Dialog that shows the given layout resource, using R.style.Theme_Dialog unless the caller passes
 * another theme.
 */
package tool;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.telvalix.shapp.activity.R;

public class CustomDialog extends Dialog {
	public CustomDialog(Context context, int layout) {
		this(context, layout, R.style.Theme_Dialog);    
	}
	  
	public CustomDialog(Context context, int layout, int theme) {
		super( context, theme );    
		setContentView( layout );    
	}
	  
	/**   
	 * 点击时关掉对话框   
	 */   
	public void onClick(View v) {     
		dismiss();   
	}
}
