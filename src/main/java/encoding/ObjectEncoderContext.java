package encoding;

import java.io.IOException;

/** Manages encoding an object and contains APIs for encoding object fields. */
public interface ObjectEncoderContext {
    /** Add an object field value. */
    ObjectEncoderContext add(FieldDescriptor field, Object value) throws IOException;

    /** Add a 32bit integer field value. */
    ObjectEncoderContext add(FieldDescriptor field, int value) throws IOException;

    /** Add a 64bit integer field value. */
    ObjectEncoderContext add(FieldDescriptor field, long value) throws IOException;
}
