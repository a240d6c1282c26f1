package com.g.seed.autowired;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.g.seed.textresolver.EL;
import com.g.seed.textresolver.TextResolver;
import com.g.seed.util.ReflectTool;
import com.g.seed.util.SrcDynamicAccess;
import com.g.seed.view.IExpressionAble;
import com.g.seed.view.IFormElement;
import com.g.seed.web.form.IForm;
import com.g.seed.web.resultlistener.IJsonResultListener;
import com.g.seed.web.service.Service;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Binds a view (or, through ActivityBase, an activity) to its annotations: @Autowired(layout) is
 * inflated into the view, @InjectView fields get the view of their id (or of the id named like the
 * field), @OnClick fields call the named method, @OnClick2 methods are called with the clicked
 * view, @Inject fields get a value of the params (by field name) or of their EL expression.
 */
public class ViewManager {
	private final View target;
	private final Params params;

	public ViewManager(View target, Params params) {
		this.target = target;
		this.params = params;
	}

	/** Inflates, injects, then calls ready() of a ViewManagerCallBack. */
	public void flate() {
		Autowired a = target.getClass().getAnnotation(Autowired.class);
		if (a != null && a.value() != 0 && target instanceof ViewGroup) {
			LayoutInflater.from(target.getContext()).inflate(a.value(), (ViewGroup) target, true);
		}
		inject(new TargetProxy() {
			@Override
			public View findViewById(int id) {
				return target.findViewById(id);
			}

			@Override
			public Object real() {
				return target;
			}

			@Override
			public Context getContext() {
				return target.getContext();
			}
		}, params);
		if (target instanceof ViewManagerCallBack) {
			((ViewManagerCallBack) target).ready(new GIntent(params));
		}
	}

	public static void inject(final TargetProxy proxy, final Params params) {
		SrcDynamicAccess.init(proxy.getContext());
		final Object real = proxy.real();
		new ReflectTool().catchAttr(real, new ReflectTool.IFieldFilter() {
			@Override
			public boolean exe(ReflectTool.FieldFiltrateInfo fi) throws Exception {
				Field f = fi.field;
				InjectView iv = f.getAnnotation(InjectView.class);
				if (iv != null) {
					int id = iv.value() != 0 ? iv.value() : SrcDynamicAccess.getIdentifier(fi.name, "id");
					f.set(real, proxy.findViewById(id));
				}
				OnClick oc = f.getAnnotation(OnClick.class);
				if (oc != null && f.get(real) instanceof View) {
					((View) f.get(real)).setOnClickListener(clicker(real, method(real.getClass(), oc.value())));
				}
				Inject in = f.getAnnotation(Inject.class);
				if (in != null) {
					inject(real, f, in.value(), params);
				}
				return false;
			}
		});
		for (Class<?> c = real.getClass(); c != null && !ReflectTool.isPlatform(c); c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				OnClick2 oc2 = m.getAnnotation(OnClick2.class);
				if (oc2 != null) {
					for (int id : oc2.value()) {
						View v = proxy.findViewById(id);
						if (v != null) {
							v.setOnClickListener(clicker(real, m));
						}
					}
				}
			}
		}
	}

	/**
	 * Without an expression the field takes the param of its own name, if there is one. "${x}"
	 * alone gives the object itself; any other expression gives its text.
	 */
	private static void inject(Object real, Field f, String expr, Params params) throws IllegalAccessException {
		Object v;
		if (expr.length() == 0) {
			if (!params.containsKey(f.getName())) {
				return;
			}
			v = params.get(f.getName());
		} else if (expr.startsWith("${") && expr.indexOf('}') == expr.length() - 1) {
			v = new EL(params).value(expr.substring(2, expr.length() - 1));
		} else {
			v = new TextResolver(new EL(params)).execute(expr);
		}
		if (v != null && f.getType() == String.class) {
			v = String.valueOf(v);
		}
		if (v == null ? !f.getType().isPrimitive() : f.getType().isPrimitive() || f.getType().isInstance(v)) {
			f.set(real, v);
		}
	}

	private static Method method(Class<?> clazz, String name) {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length <= 1) {
					return m;
				}
			}
		}
		throw new RuntimeException("no method " + name + " in " + clazz.getName());
	}

	/** Calls m on real with the clicked view, or with nothing when m takes no parameter. */
	private static View.OnClickListener clicker(final Object real, final Method m) {
		m.setAccessible(true);
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (m.getParameterTypes().length == 0) {
						m.invoke(real);
					} else {
						m.invoke(real, v);
					}
				} catch (InvocationTargetException e) {
					Throwable t = e.getCause();
					throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		};
	}

	/** Updates every view with an expression under root, list rows left out, from params. */
	public static void render(View root, Params params) {
		if (root instanceof IExpressionAble && ((IExpressionAble) root).getExpression() != null) {
			((IExpressionAble) root).update(params);
		}
		if (root instanceof ViewGroup && !(root instanceof AdapterView)) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				render(g.getChildAt(i), params);
			}
		}
	}

	/**
	 * Checks every form element of the activity and copies the value of each named one into the
	 * form's field of that name. A failed check takes the focus and gives false.
	 */
	public static boolean buildPO(Activity activity, Object form) {
		return build(activity.getWindow().getDecorView(), form);
	}

	private static boolean build(View v, Object form) {
		if (v instanceof IFormElement) {
			IFormElement e = (IFormElement) v;
			if (!e.check()) {
				e.requestFocus();
				return false;
			}
			if (e.getName() != null) {
				set(form, e.getName(), e.value());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (!build(g.getChildAt(i), form)) {
					return false;
				}
			}
		}
		return true;
	}

	private static void set(Object form, String name, String value) {
		for (Class<?> c = form.getClass(); c != null && !ReflectTool.isPlatform(c); c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				Class<?> t = f.getType();
				if (t == Integer.class || t == int.class) {
					f.set(form, Integer.valueOf(value));
				} else if (t == Long.class || t == long.class) {
					f.set(form, Long.valueOf(value));
				} else if (t == Double.class || t == double.class) {
					f.set(form, Double.valueOf(value));
				} else if (t == Float.class || t == float.class) {
					f.set(form, Float.valueOf(value));
				} else if (t == Boolean.class || t == boolean.class) {
					f.set(form, Boolean.valueOf(value));
				} else {
					f.set(form, value);
				}
				return;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static void submit(IForm form, IJsonResultListener listener) {
		Service.getInstance().asyncSubmit(form, listener);
	}
}
