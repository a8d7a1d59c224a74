package encoding;

import java.io.IOException;

/** Called to encode subject objects. */
public interface ObjectEncoder<T> {
    /** Encode subject to context. */
    void encode(T subject, Object ctx) throws IOException;
}
