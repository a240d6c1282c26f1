/*
 * An EditText whose two-argument constructor reads three attribute groups: a fill expression plus
 * an optional click action, a validation regex with error text, and a form field name. Losing
 * focus runs check(), which sets or clears the field error. Each update overload resolves the
 * expression through a TextResolver, passes the result through GText and sets it as the text. All
 * three update overloads throw when no expression is set.
 */
package com.g.seed.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.g.seed.R;
import com.g.seed.autowired.Params;
import com.g.seed.textresolver.EL;
import com.g.seed.textresolver.GText;
import com.g.seed.textresolver.TextResolver;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;

public class GEditText extends EditText implements IGTextAble, IFormElement {

	// *** START 回填控制相关 ***
	private Map<String,Object> dynamicAttribute = new HashMap<String,Object>();
	/**
	 * Expression resolved by the update methods; comes from the GExpression attribute or from
	 * setExpression.
	 */
	private String expression;
	// *** END 回填控制相关 ***
	
	private String regex;
	private String err;
	private String name;
	
	public GEditText(Context context) {
		super(context);
	}

	public GEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) check();
			}
		});
	}
	
	public GEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray typedArrayGTextAble = getContext().obtainStyledAttributes(attrs, R.styleable.GTextAble);
		expression= typedArrayGTextAble.getString(R.styleable.GTextAble_GExpression);
		// ActionName value 0 makes a click finish the hosting Activity; the context must be an
		// Activity or the cast throws.
		if (typedArrayGTextAble.getInt(R.styleable.GTextAble_ActionName, -1)==0) {
			setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Activity a = (Activity)getContext(); a.finish();
				}
			});
		}
		typedArrayGTextAble.recycle();
		
		TypedArray typedArrayCheckAble = getContext().obtainStyledAttributes(attrs, R.styleable.CheckAble);
		err = typedArrayCheckAble.getString(R.styleable.CheckAble_Error);
		regex = typedArrayCheckAble.getString(R.styleable.CheckAble_Regex);
		typedArrayCheckAble.recycle();
		
		TypedArray typedArrayFormElement = getContext().obtainStyledAttributes(attrs, R.styleable.FormElement);
		this.name= typedArrayFormElement.getString(R.styleable.FormElement_Name);
		typedArrayFormElement.recycle();
	}

	@Override
	public boolean check() {
		// Without a regex any text passes.
		if (regex==null) return true;
		// String.matches needs the whole text to match, so the regex \d+ rejects 12a.
		boolean ok = getText().toString().matches(regex);
		// On failure with no err text the error is cleared rather than set, yet false is still
		// returned.
		if (!ok && err!=null) {
			setError(err);
		} else setError(null);
		return ok;
	}
	
	@Override
	public String value() {
		return String.valueOf(getText());
	}
	
	@Override
	public boolean isNecessary() {
		return false;
	}
	
	@Override
	public NameValuePair build() {
		throw new RuntimeException("未实现");
	}
	
	@Override
	public String getName() {
		return this.name;
	}

	/**
	 * Stores any value under key; a repeated key replaces the earlier value.
	 */
	public void setDA(String key, Object value) {
		this.dynamicAttribute.put(key, value);
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getDA(String key) {
		return (T)this.dynamicAttribute.get(key);
	}

	/**
	 * @param string 表达式
	 */
	public void setExpression(String string) {
		this.expression = string;
	}
	
	public void update(Object params) {
		if (expression==null) throw new NullPointerException("expression is null");
		// The raw object goes straight into EL, whereas GImageView first wraps it in Params.
		EL expressionLanguage = new EL(params);
		setText(
				new GText(new TextResolver(expressionLanguage).execute(this.expression)).exe()
				);
	}

	@Override
	public void update(Params params) {
		if (expression==null) throw new NullPointerException("expression is null");
		EL expressionLanguage = new EL(params);
		setText(
				new GText(new TextResolver(expressionLanguage).execute(this.expression)).exe()
				);
	}

	@Override
	public void update(TextResolver textResolver) {
		if (expression==null) throw new NullPointerException("expression is null");
		// Uses the caller's resolver as is, so its data source decides what the expression reads.
		setText(
				new GText(textResolver.execute(this.expression)).exe()
				);
	}

	@Override
	public String getExpression() {
		return this.expression;
	}

}
