package journeymap.api.v2.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a plugin class for discovery; the class implements IClientPlugin or IServerPlugin.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JourneyMapPlugin {
    /**
     * Read at runtime through reflection, which the RUNTIME retention allows.
     */
    String apiVersion();
}
