/*
 * Invokes a public method by name on an object through reflection. It first checks that the
 * argument-type and argument-value arrays have the same length, counting null as zero. It then
 * makes the method accessible for the call and resets the flag afterwards. Any failure is rethrown
 * without being wrapped or declared.
 */
package cn.jpush.android.l;

import java.lang.reflect.Method;

public class e {

	public static Object a(Object clsInstance, String methodName, Class<?>[] argsClasses, Object[] argsValue) {
		try {
			int i;
			Exception exception = null;
			int length = argsValue != null ? argsValue.length : 0;
			if (argsClasses != null) {
				i = argsClasses.length;
			} else {
				i = 0;
			}
			if (length != i) {
				throw new IllegalArgumentException("argClasses' size is not equal to args' size");
			}
			// getMethod only finds public methods, including inherited ones, so a non-public
			// method name ends in NoSuchMethodException, which is rethrown.
			Method method = clsInstance.getClass().getMethod(methodName, argsClasses);
			boolean isAccessible = method.isAccessible();
			if (!isAccessible) {
				method.setAccessible(true);
			}
			Object result = null;
			try {
				result = method.invoke(clsInstance, argsValue);
			} catch (Exception e) {
				exception = e;
			}
			// The flag is reset before the stored exception is thrown, so a failing call still
			// leaves accessibility as it was found.
			if (!isAccessible) {
				method.setAccessible(false);
			}
			if (exception == null) {
				return result;
			}
			throw exception;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	// Rethrows any throwable, checked ones included, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
