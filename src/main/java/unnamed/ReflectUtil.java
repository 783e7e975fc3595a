/*
 * Renames three calls of ReflectUtils. Both invokeMethod forms pass their arguments unchanged to
 * the inherited invoke, one with the declared flag and one without, and getFieldValue passes to
 * getValue. Each returns whatever the delegate returns, typed as T.
 */
package unnamed;

import com.priravan.common.util.ReflectUtils;

/**
 * Other name of {@link ReflectUtils}; invoke is inherited, the renamed members delegate.
 */
public class ReflectUtil extends ReflectUtils {

    public static <T> T invokeMethod(Class<T> returnType, Class<?> clazz, String methodName,
            Class<?>[] paramTypes, Object target, Object[] args) {
        return invoke(returnType, clazz, methodName, paramTypes, target, args);
    }

    public static <T> T invokeMethod(Class<T> returnType, Class<?> clazz, String methodName,
            Class<?>[] paramTypes, Object target, Object[] args, boolean declared) {
        return invoke(returnType, clazz, methodName, paramTypes, target, args, declared);
    }

    public static <T> T getFieldValue(Class<T> type, Class<?> clazz, String fieldName, Object target,
            boolean declared) {
        return getValue(type, clazz, fieldName, target, declared);
    }
}
