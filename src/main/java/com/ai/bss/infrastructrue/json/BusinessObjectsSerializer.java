/*
 * Turns any object into JSON text through one shared Jackson mapper, and rethrows a write failure
 * as an unchecked IllegalArgumentException so callers need no try block.
 */
package com.ai.bss.infrastructrue.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Writes business objects as JSON text, for logging.
 */
public class BusinessObjectsSerializer {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static String serialize(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
