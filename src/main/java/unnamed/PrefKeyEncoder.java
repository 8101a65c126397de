/*
 * Turns a key into text by hashing its bytes, taken in the platform's default charset, and
 * encoding the hash.
 */
package unnamed;

import com.ralreno.core.util.CodecUtil;

/**
 * Encodes preference keys and file names so that they don't show what they hold.
 */
public class PrefKeyEncoder {

    public static String encode(String key) {
        return CodecUtil.encodeToString(CodecUtil.hash(key.getBytes()));
    }
}
