package journeymap.common.helpers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import journeymap.common.util.ObfuscationHelper;

import org.jetbrains.annotations.NotNull;

public class ForgeObfHelper implements ObfuscationHelper {

    @Override
    @NotNull
    public <T> Field findField(@NotNull Class<? super T> declaringClass, @NotNull String propertyEnumStaticFieldName) {
        // The arguments are never examined, so the exception is thrown whatever they are, null
        // included.
        throw new UnsupportedOperationException("ObfuscationHelper.findField is not supported on 1.7.10 (JourneyMap uses mixins/ATs, not reflection)");
    }

    @Override
    @NotNull
    public Method findMethod(@NotNull Class<?> declaringClass, @NotNull String methodName, @NotNull Class<?>... methodArgTypes) {
        throw new UnsupportedOperationException("ObfuscationHelper.findMethod is not supported on 1.7.10 (JourneyMap uses mixins/ATs, not reflection)");
    }
}
