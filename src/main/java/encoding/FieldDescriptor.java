package encoding;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.Map;

/** Field descriptor containing a name and properties that describe the field in some way. */
public final class FieldDescriptor {

    public final String name;
    public final Map<Class<? extends Annotation>, Annotation> properties;

    /** Utility method to create a FieldDescriptor without any properties. */
    public static FieldDescriptor of(String name) {
        // The empty map means getProperty returns null for every type on descriptors made here.
        return new FieldDescriptor(name, Collections.emptyMap());
    }

    public FieldDescriptor(
            String name, Map<Class<? extends Annotation>, Annotation> properties) {
        this.name = name;
        this.properties = properties;
    }

    /** Returns the property of the given type. */
    public <T extends Annotation> T getProperty(Class<T> propertyType) {
        // Returns null when no property of that type is present. The unchecked cast relies on each
        // annotation being keyed by its own type.
        return (T) properties.get(propertyType);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FieldDescriptor)) {
            return false;
        }
        FieldDescriptor that = (FieldDescriptor) obj;
        // Descriptors with the same name but different properties are not equal. The name must be
        // non-null for both equals and hashCode.
        return this.name.equals(that.name) && this.properties.equals(that.properties);
    }

    @Override
    public int hashCode() {
        return (31 * name.hashCode()) + properties.hashCode();
    }

    @Override
    public String toString() {
        return "FieldDescriptor{name=" + name + ", properties=" + properties.values() + "}";
    }
}
