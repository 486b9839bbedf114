package com.jalreren.s40.util;

/**
 * Copies of arrays with one element more or less. The copies keep the element type of the array
 * they are made from, so callers can cast them back to it.
 */
public final class Arrays {

	private Arrays() {
	}

	/** @return a copy of the array with the object added at its end */
	public static Object[] add(Object[] array, Object object) {
		Object[] result = newArray(array, array.length + 1);
		System.arraycopy(array, 0, result, 0, array.length);
		result[array.length] = object;
		return result;
	}

	/** @return a copy of the array without the element at the given index */
	public static Object[] removeAt(Object[] array, int index) {
		Object[] result = newArray(array, array.length - 1);
		// Elements before index are copied as they are, and those after it move down one. For
		// example, removeAt([a, b, c], 1) gives [a, c].
		System.arraycopy(array, 0, result, 0, index);
		System.arraycopy(array, index + 1, result, index, array.length - index - 1);
		return result;
	}

	private static Object[] newArray(Object[] like, int length) {
		// The copy takes the source's component type, so a copy of a String[] can be cast back to
		// String[].
		return (Object[]) java.lang.reflect.Array.newInstance(like.getClass().getComponentType(), length);
	}
}
