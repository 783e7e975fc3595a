package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Looks up a public method by name and parameter types on the receiver's runtime class at every
 * call, so one instance can serve unrelated classes. A null return type accepts any return type.
 */
class ReflectiveMethod<T> {

	private final String methodName;
	private final Class<?> returnType;
	private final Class[] parameterTypes;

	ReflectiveMethod(Class<?> returnType, String methodName,
			Class... parameterTypes) {
		this.returnType = returnType;
		this.methodName = methodName;
		this.parameterTypes = parameterTypes;
	}

	public boolean hasMethod(T obj) {
		Method method = findMethod(obj.getClass());
		return method != null;
	}

	/**
	 * A null result means either that the method is absent or that it returned null or void. Use
	 * hasMethod or invokeRequired to tell them apart.
	 */
	public Object invoke(T obj, Object... args) throws InvocationTargetException {
		Method method = findMethod(obj.getClass());
		if (method == null)
			return null;
		try {
			// Wrong argument count or types raise IllegalArgumentException, which is not caught
			// here.
			return method.invoke(obj, args);
		} catch (IllegalAccessException e) {
			return null; // shouldn't happen; already checked
		}
	}

	/**
	 * Invokes the method on the given object with the given arguments.
	 * Runtime exceptions thrown by the invocation are rethrown; a checked
	 * exception is wrapped in an {@link AssertionError}.
	 *
	 * @param receiver
	 *            object to receive the method invocation
	 * @param args
	 *            arguments to method
	 * @return result of method invocation, or null if it does not exist
	 * @throws RuntimeException
	 *             if the invoked method throws one
	 */
	public Object invokeQuietly(T receiver, Object... args) {
		try {
			return invoke(receiver, args);
		} catch (InvocationTargetException e) {
			Throwable t = e.getTargetException();
			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}
			AssertionError error = new AssertionError("Unexpected exception");
			error.initCause(t);
			throw error;
		}
	}

	/**
	 * Same as invoke, except that a missing method is an AssertionError rather than null.
	 */
	public Object invokeRequired(T obj, Object... args) throws InvocationTargetException {
		Method method = findMethod(obj.getClass());
		if (method == null)
			throw new AssertionError("Method " + methodName
					+ " not supported for object " + obj);
		try {
			return method.invoke(obj, args);
		} catch (IllegalAccessException e) {
			AssertionError error = new AssertionError(
					"Unexpectedly could not call: " + method);
			error.initCause(e);
			throw error;
		}
	}

	/**
	 * Invokes the requested method, wrapping any checked exception in an
	 * {@link AssertionError}.
	 *
	 * @param receiver
	 *            object to receive the method invocation
	 * @param args
	 *            arguments to method
	 * @return result of method invocation
	 * @throws RuntimeException
	 *             if the invoked method throws one
	 * @throws AssertionError
	 *             if the method does not exist
	 */
	public Object invokeRequiredQuietly(T receiver, Object... args) {
		try {
			return invokeRequired(receiver, args);
		} catch (InvocationTargetException e) {
			Throwable t = e.getTargetException();
			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}
			AssertionError error = new AssertionError("Unexpected exception");
			error.initCause(t);
			throw error;
		}
	}

	private Method findMethod(Class<?> clazz) {
		Method result = null;
		// A null name always means no method is found, which keeps getMethod from being called
		// with null.
		if (methodName != null) {
			Method method = findPublicMethod(clazz, methodName, parameterTypes);
			// The declared return type only has to be assignable to the expected type; for
			// example, a method returning ArrayList matches an expected List.
			if ((method != null)
					&& ((returnType == null) || returnType
							.isAssignableFrom(method.getReturnType()))) {
				result = method;
			}
		}
		return result;
	}

	private static Method findPublicMethod(Class<?> clazz, String methodName,
			Class[] parameterTypes) {
		Method method = null;
		try {
			// getMethod finds public methods only, including inherited ones, so the modifier check
			// below never rejects what it returns.
			method = clazz.getMethod(methodName, parameterTypes);
		} catch (NoSuchMethodException e) {
			return null;
		}
		// Ensure that the method is public
		if ((method.getModifiers() & Modifier.PUBLIC) != 0) {
			return method;
		}
		return null;
	}
}
