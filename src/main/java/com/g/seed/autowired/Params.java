package com.g.seed.autowired;

import com.g.seed.util.ReflectTool;

import java.util.HashMap;
import java.util.Map;

/**
 * Values by name for expressions and injection. Built from a bean, it holds the bean's fields by
 * name and the bean itself as "bean"; built from a Map, that map's entries.
 */
public class Params extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	public Params() {
	}

	public Params(final Object bean) {
		if (bean instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) bean).entrySet()) {
				put(String.valueOf(e.getKey()), e.getValue());
			}
		} else if (bean != null) {
			put("bean", bean);
			new ReflectTool().catchAttr(bean, new ReflectTool.IFieldFilter() {
				@Override
				public boolean exe(ReflectTool.FieldFiltrateInfo fi) throws Exception {
					put(fi.name, fi.field.get(bean));
					return false;
				}
			});
		}
	}
}
