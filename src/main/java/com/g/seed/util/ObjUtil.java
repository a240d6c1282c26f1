/*
 * Copies and compares objects through Java serialization: toByteArray writes an object to bytes,
 * toObject reads bytes back, deepCopy chains the two and equals compares the byte arrays. Failures
 * come back as null rather than as exceptions.
 */
package com.g.seed.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

/**
 * 用于java对象的一些处理<br>
 * 1. {@link #toByteArray(Object)}， 将指定对象转换成byte数组<br>
 * 2. {@link #equals(Object, Object)} 判断两个对象是否相等<br>
 * 3. {@link #deepCopy(Object)} 对对象进行深度复制
 */
public class ObjUtil {
	/**
	 * 深度对象复制
	 * <p>
	 * PS：要求该对象可序列化
	 */
	public static Object deepCopy(Object object) throws Exception {
		// A non-serializable object makes toByteArray return null; toObject then fails on the null
		// array and returns null, so deepCopy yields null instead of throwing.
		byte[] byteArray = toByteArray(object);
		return toObject(byteArray);
	}

	/**
	 * 将字节数字转换成对象
	 * 
	 * @param byteArray
	 *            待转换的字节数组
	 * @return 转换的结果，若转换失败，则返回null
	 */
	private static Object toObject(byte[] byteArray) {
		Object result;
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(byteArray);
			ObjectInputStream ois = new ObjectInputStream(bis);
			result = ois.readObject();
			bis.close();
			ois.close();
		} catch (Exception e) {
			// Any failure while reading, including a class that cannot be found or a null array,
			// yields null.
			result = null;
		}
		return result;
	}

	/**
	 * 将对象转换成字节数组
	 * 
	 * @param object
	 *            待转换的对象
	 * @return 转换后得到的字节，若转换失败，则为null
	 */
	public static byte[] toByteArray(Object object) {
		byte[] bytes;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(object);
			bytes = bos.toByteArray();
			bos.close();
			oos.close();
		} catch (IOException e) {
			bytes = null;
		}
		return bytes;
	}

	/**
	 * 判断两个对象是否“相等”，这种相等是指：将两个对象转换成字节数组后，字节数组的每一位都相同
	 */
	public static boolean equals(Object first, Object another) {
		// Arrays.equals counts two nulls as equal, so two objects that both fail to serialize
		// compare equal.
		return Arrays.equals(toByteArray(first), toByteArray(another));
	}

}
