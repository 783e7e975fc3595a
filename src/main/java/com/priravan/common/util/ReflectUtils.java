/*
 * Reflection helpers that look a method or field up on a given class, make it accessible and then
 * call, read or write it on target. Each one catches every Throwable, logs a warning naming the
 * class and member, and returns null or false, so a null result can mean failure as well as a real
 * null value. A null target reaches static members.
 */
package com.priravan.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Calls methods and reads or writes fields that the compile-time API may lack. Failures are
 * logged and give null (or false).
 */
public class ReflectUtils {

    protected ReflectUtils() {
    }

    public static <T> T invoke(Class<T> returnType, Class<?> clazz, String methodName,
            Class<?>[] paramTypes, Object target, Object[] args) {
        // Uses the public lookup, which also finds public methods inherited from superclasses.
        return invoke(returnType, clazz, methodName, paramTypes, target, args, false);
    }

    /**
     * @param declared look the method up among those the class itself declares (private ones
     *                 too) rather than among its public ones
     */
    @SuppressWarnings("unchecked")
    public static <T> T invoke(Class<T> returnType, Class<?> clazz, String methodName,
            Class<?>[] paramTypes, Object target, Object[] args, boolean declared) {
        try {
            // getDeclaredMethod sees only methods this class itself declares, getMethod only
            // public ones including inherited; paramTypes must match the declared types exactly.
            Method method = declared ? clazz.getDeclaredMethod(methodName, paramTypes)
                    : clazz.getMethod(methodName, paramTypes);
            method.setAccessible(true);
            // returnType only fixes T; the cast is unchecked, so a wrong type shows up as a
            // ClassCastException in the caller, and primitive results arrive boxed.
            return (T) method.invoke(target, args);
        } catch (Throwable e) {
            LogUtils.w("invoke " + clazz.getName() + "." + methodName + " failed", e);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getValue(Class<T> type, Class<?> clazz, String fieldName, Object target,
            boolean declared) {
        try {
            Field field = declared ? clazz.getDeclaredField(fieldName) : clazz.getField(fieldName);
            field.setAccessible(true);
            // As with invoke, type only infers T, and the unchecked cast fails in the caller when
            // it does not fit.
            return (T) field.get(target);
        } catch (Throwable e) {
            LogUtils.w("get " + clazz.getName() + "." + fieldName + " failed", e);
            return null;
        }
    }

    public static <T> boolean setValue(Class<T> type, Class<?> clazz, String fieldName, Object target,
            T value, boolean declared) {
        try {
            Field field = declared ? clazz.getDeclaredField(fieldName) : clazz.getField(fieldName);
            field.setAccessible(true);
            // Field.set unboxes value for primitive fields; a value of the wrong type makes it
            // throw, which gives false.
            field.set(target, value);
            return true;
        } catch (Throwable e) {
            LogUtils.w("set " + clazz.getName() + "." + fieldName + " failed", e);
            return false;
        }
    }
}
