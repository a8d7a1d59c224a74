/*
 * Wraps one mutable HashMap with Object keys and values, made per instance.
 */
package app.graphics;

import java.util.HashMap;

public final class MapHolder {
    public final HashMap<Object, Object> map = new HashMap<>();
}
