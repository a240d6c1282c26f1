package com.g.seed.textresolver;

import com.g.seed.autowired.Params;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Expression language over a Params: ${var} gives the variable, ${a.b.c} walks properties, and
 * ${var$ProcessorName$arg1$arg2...} hands the variable to the named processor of
 * com.g.seed.textresolver.elprocessor, several processors in a row each getting the value of the
 * one before until one says isFinal().
 */
public class EL {
	public static final AreaSearcher.Area area = new AreaSearcher.Area("${", "}");
	private static final String PROCESSOR = "Processor";
	private final Params params;
	private final AreaSearcher areaSearcher = new AreaSearcher();

	public EL(Object bean) {
		this(bean instanceof Params ? (Params) bean : new Params(bean));
	}

	public EL(Params params) {
		this.params = params == null ? new Params() : params;
	}

	/** Replaces every ${...} by its value; null gives "". */
	public String exe(String string) {
		StringBuilder out = new StringBuilder();
		String rest = string;
		AreaSearcher.AreaInfo ai;
		while ((ai = areaSearcher.findArea(rest, area)) != null) {
			out.append(rest, 0, ai.startIdx);
			Object v = value(ai.content);
			out.append(v == null ? "" : v);
			rest = rest.substring(ai.endIdx + 1);
		}
		return out.append(rest).toString();
	}

	/** The value of one expression, the text between "${" and "}". */
	public Object value(String content) {
		String[] parts = content.split("\\$");
		String var = parts[0].trim();
		Object value = null;
		boolean processed = false;
		int i = 1;
		while (i < parts.length) {
			String name = parts[i++].trim();
			List<String> args = new ArrayList<String>();
			while (i < parts.length && !parts[i].trim().startsWith(PROCESSOR)) {
				args.add(parts[i++]);
			}
			IValueProcessor p = processor(name);
			value = p.exe(var, value, args.toArray(new String[args.size()]));
			processed = true;
			if (p.isFinal()) {
				break;
			}
		}
		return processed ? value : eval(var);
	}

	/** A variable's value: a key of the params, or a dotted path from one. */
	public Object eval(String varName) {
		if (params.containsKey(varName)) {
			return params.get(varName);
		}
		String[] path = varName.split("\\.");
		Object o = params.get(path[0]);
		for (int i = 1; i < path.length && o != null; i++) {
			o = property(o, path[i]);
		}
		return o;
	}

	public GInterpreter getGInterpreter() {
		return new GInterpreter(params);
	}

	/** Gives the processors the params the EL reads. */
	public static class GInterpreter {
		private final Params params;

		GInterpreter(Params params) {
			this.params = params;
		}

		public Params getParams() {
			return params;
		}
	}

	private IValueProcessor processor(String name) {
		try {
			return (IValueProcessor) Class.forName("com.g.seed.textresolver.elprocessor." + name)
					.getConstructor(EL.class).newInstance(this);
		} catch (Exception e) {
			throw new RuntimeException("EL processor not found: " + name, e);
		}
	}

	private static Object property(Object o, String name) {
		if (o instanceof Map) {
			return ((Map<?, ?>) o).get(name);
		}
		String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
		for (String m : new String[] { "get" + cap, "is" + cap }) {
			try {
				Method method = o.getClass().getMethod(m);
				return method.invoke(o);
			} catch (NoSuchMethodException e) {
				// try the next form
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		return null;
	}
}
