package journeymap.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Looks up fields and methods by their names in the running game.
 */
public interface ObfuscationHelper {
    <T> Field findField(Class<? super T> declaringClass, String propertyEnumStaticFieldName);

    /**
     * The argument types pick out one overload among the methods that share the name.
     */
    Method findMethod(Class<?> declaringClass, String methodName, Class<?>... methodArgTypes);
}
