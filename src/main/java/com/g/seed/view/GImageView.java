/*
 * An ImageView that treats its resolved expression, or any text passed to setText, as an image
 * source. It hands that source, along with the ImageLoaderArgs value, to the shared
 * SeedContext.imageLoader. Unlike GEditText, its update methods do nothing when no expression is
 * set.
 */
package com.g.seed.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.g.seed.R;
import com.g.seed.SeedContext;
import com.g.seed.autowired.Params;
import com.g.seed.textresolver.EL;
import com.g.seed.textresolver.TextResolver;

import java.util.HashMap;
import java.util.Map;

public class GImageView extends ImageView implements IGTextAble {
/**
 * Extra loader argument from ImageLoaderArgs, passed unchanged on every display call.
 */
private String args;
	
	// *** START 回填控制相关 ***
	private Map<String,Object> dynamicAttribute = new HashMap<String,Object>();
	private String expression;
	// *** END 回填控制相关 ***
	
	private String regex;
	private String err;
	private String name;

	public GImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray typedArrayGTextAble = getContext().obtainStyledAttributes(attrs, R.styleable.GTextAble);
		expression= typedArrayGTextAble.getString(R.styleable.GTextAble_GExpression);
		
		args = typedArrayGTextAble.getString(R.styleable.GTextAble_ImageLoaderArgs);
		typedArrayGTextAble.recycle();
		
		TypedArray typedArrayCheckAble = getContext().obtainStyledAttributes(attrs, R.styleable.CheckAble);
		err = typedArrayCheckAble.getString(R.styleable.CheckAble_Error);
		regex = typedArrayCheckAble.getString(R.styleable.CheckAble_Regex);
		typedArrayCheckAble.recycle();
		
		TypedArray typedArrayFormElement = getContext().obtainStyledAttributes(attrs, R.styleable.FormElement);
		this.name= typedArrayFormElement.getString(R.styleable.FormElement_Name);
		typedArrayFormElement.recycle();
		
	}
	
	
	public GImageView(Context context) {
		super(context);
	}

	@Override
	public void setExpression(String expression) {
		this.expression = expression;
	}
	
	@Override
	public String getExpression() {
		return this.expression;
	}


	private void display(String src) {
		// Requires SeedContext.imageLoader to be assigned before any update or setText call.
		SeedContext.imageLoader.display(GImageView.this, src, args);
	}
	
	@Override
	public void update(TextResolver textResolver) {
		if(expression!=null) display(textResolver.execute(expression));
	}
	
	@Override
	public void update(Object params) {
		if(expression!=null) {
			// Wrapping the object in Params means this overload and update(Params) build EL the
			// same way.
			EL expressionLanguage = new EL(new Params(params));
			display(new TextResolver(expressionLanguage).execute(expression));
		}
	}
	
	@Override
	public void update(Params params) {
		if(expression!=null) {
			EL expressionLanguage = new EL(params);
			display(new TextResolver(expressionLanguage).execute(expression));
		}
	}
	
	@Override
	public void setText(CharSequence text) {
		// The text is used as an image source for the loader instead of being shown; null text
		// throws on toString.
		display(text.toString());
	}
	
	@Override
	public void setDA(String key, Object value) {
		this.dynamicAttribute.put(key, value);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getDA(String key) {
		return (T)this.dynamicAttribute.get(key);
	}

}
