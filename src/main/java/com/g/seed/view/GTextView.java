/*
 * A TextView whose text comes from an expression, read from the GExpression layout attribute or
 * set later. Each update wraps the given parameters in an EL, runs the expression through a
 * TextResolver, and shows the result passed through GText. It also keeps free key/value attributes
 * for callers.
 */
package com.g.seed.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.g.seed.R;
import com.g.seed.autowired.Params;
import com.g.seed.textresolver.EL;
import com.g.seed.textresolver.GText;
import com.g.seed.textresolver.TextResolver;

import java.util.HashMap;
import java.util.Map;

/** Text view filled from its expression, as GEditText is; without an expression updates do nothing. */
public class GTextView extends TextView implements IGTextAble {
	/**
	 * Read and written only through setDA/getDA; getDA casts without checking, so a wrong type
	 * fails as ClassCastException where the caller assigns the value.
	 */
	private final Map<String, Object> dynamicAttribute = new HashMap<String, Object>();
	private String expression;

	public GTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The expression stays null when the GExpression attribute is absent; the TypedArray is
		// recycled once it has been read.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GTextAble);
		expression = a.getString(R.styleable.GTextAble_GExpression);
		a.recycle();
	}

	@Override
	public void setExpression(String string) {
		this.expression = string;
	}

	@Override
	public String getExpression() {
		return expression;
	}

	@Override
	public void update(Object params) {
		update(new TextResolver(new EL(params)));
	}

	@Override
	public void update(Params params) {
		update(new TextResolver(new EL(params)));
	}

	@Override
	public void update(TextResolver textResolver) {
		if (expression != null) {
			setText(new GText(textResolver.execute(expression)).exe());
		}
	}

	@Override
	public void setDA(String key, Object value) {
		dynamicAttribute.put(key, value);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getDA(String key) {
		return (T) dynamicAttribute.get(key);
	}
}
