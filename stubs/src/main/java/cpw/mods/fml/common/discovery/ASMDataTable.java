// Stand-in for Forge Mod Loader (FML) 1.7.10: the annotations found in the mods' class files, by annotation class name.
package cpw.mods.fml.common.discovery;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ASMDataTable {
    private final Map<String, Set<ASMData>> byAnnotation = new LinkedHashMap<>();

    public void addASMData(String annotation, String className, Map<String, Object> values) {
        byAnnotation.computeIfAbsent(annotation, k -> new LinkedHashSet<>()).add(new ASMData(className, values));
    }

    public Set<ASMData> getAll(String annotation) {
        return byAnnotation.getOrDefault(annotation, Collections.emptySet());
    }

    /**
     * FML's ASMData also holds the candidate and the annotated member's name; this stub doesn't.
     */
    public static class ASMData {
        private final String className;
        private final Map<String, Object> annotationInfo;

        public ASMData(String className, Map<String, Object> annotationInfo) {
            this.className = className;
            this.annotationInfo = annotationInfo;
        }

        public String getClassName() {
            return className;
        }

        public Map<String, Object> getAnnotationInfo() {
            return annotationInfo;
        }
    }
}
