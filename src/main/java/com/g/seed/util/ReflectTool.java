package com.g.seed.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Walks the instance fields of an object, its own class first, then its superclasses. */
public class ReflectTool {

	/** Called per field; returning true stops the walk. */
	public interface IFieldFilter {
		boolean exe(FieldFiltrateInfo fi) throws Exception;
	}

	public static class FieldFiltrateInfo {
		public Field field;
		public String name;
	}

	/**
	 * Static and synthetic fields and those of java.* and android.* classes are left out; the
	 * others are made accessible. An exception from the filter is rethrown unchecked.
	 */
	public void catchAttr(Object target, IFieldFilter filter) {
		for (Class<?> c = target.getClass(); c != null && !isPlatform(c); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) {
					continue;
				}
				f.setAccessible(true);
				FieldFiltrateInfo fi = new FieldFiltrateInfo();
				fi.field = f;
				fi.name = f.getName();
				try {
					if (filter.exe(fi)) {
						return;
					}
				} catch (RuntimeException e) {
					throw e;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	public static boolean isPlatform(Class<?> c) {
		String n = c.getName();
		return n.startsWith("java.") || n.startsWith("javax.") || n.startsWith("android.");
	}
}
