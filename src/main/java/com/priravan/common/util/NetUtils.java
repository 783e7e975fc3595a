package com.priravan.common.util;

import org.apache.http.HttpEntity;
import org.apache.http.HttpInetConnection;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;

public class NetUtils {

    private static final int MAX_DEPTH = 4;

    /**
     * The address of the server that sent the entity, found through the connection the entity
     * still holds (a managed entity keeps it until its content is consumed); null when none is
     * reachable.
     */
    public static InetAddress extractServerAddr(HttpEntity entity) {
        return findAddress(entity, 0);
    }

    private static InetAddress findAddress(Object obj, int depth) {
        if (obj == null || depth > MAX_DEPTH) {
            return null;
        }
        if (obj instanceof HttpInetConnection) {
            try {
                return ((HttpInetConnection) obj).getRemoteAddress();
            } catch (Exception e) {
                return null;
            }
        }
        for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()
                        || field.getType() == String.class) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    InetAddress address = findAddress(field.get(obj), depth + 1);
                    if (address != null) {
                        return address;
                    }
                } catch (Exception e) {
                    // field not readable, try the next
                }
            }
        }
        return null;
    }
}
