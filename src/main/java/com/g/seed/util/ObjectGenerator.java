/*
 * Builds an instance of a class and fills its fields with random or derived values. exe creates
 * the object through the no-argument constructor and hands it to putValue, which visits its fields
 * through ReflectTool.catchAttr and sets each one by its declared type.
 */
package com.g.seed.util;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Random;

public class ObjectGenerator {
	
	static ReflectTool reflectTool=new ReflectTool();
	static Random random=new Random();
	
	public static <T> T exe(Class<T> clazz){
		T result;
		try {
			 // Needs an accessible no-argument constructor; that failure, and any failure while
			 // filling fields, is rethrown wrapped in RuntimeException.
			 result=clazz.newInstance();
			 putValue(result);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
		return result;
		
	}
	
	public static <T> void putValue(final T result){
		 reflectTool.catchAttr(result, new ReflectTool.IFieldFilter() {
				@Override
				public boolean exe(ReflectTool.FieldFiltrateInfo fi) throws Exception {
					Field f=fi.field;
					Class<?> fClazz = f.getType();
					
					// Types are matched against wrapper classes only, so primitive fields such as
					// int keep their defaults, and fields of any other type are left unchanged.
					if(fClazz.equals(Byte.class)){
						// nextInt(1) returns 0 every time, so Byte fields are set to 0.
						f.set(result, (byte) random.nextInt(1));
					}else if(fClazz.equals(Long.class)){
						f.set(result,random.nextLong());
					}else if(fClazz.equals(Integer.class)){
						f.set(result, random.nextInt());
					}else if(fClazz.equals(Double.class)){
						f.set(result, random.nextDouble());
					}else if(fClazz.equals(Float.class)){
						f.set(result, random.nextFloat());
					}else if(fClazz.equals(String.class)){
						// Strings are the field name followed by the object's hash code at the
						// moment this field is set.
						f.set(result, fi.name+result.hashCode());
					}else if(fClazz.equals(Boolean.class)){
						f.set(result,random.nextBoolean());
					}else if(fClazz.equals(Date.class)){
						f.set(result, new Date());
					}
					
					return false;
				}
			});
	}

}
