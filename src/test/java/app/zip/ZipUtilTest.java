/*
 * Checks that ZipUtil's AES text decrypts with the same seed, and that encrypting the same text
 * twice gives different output.
 */
package app.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class ZipUtilTest {
    @Test
    public void aTextEncryptedWithASeedDecryptsWithItAndNeverRepeats() {
        String once = ZipUtil.aesEncrypt("seed", "exam 1");
        assertEquals("exam 1", ZipUtil.aesDecrypt("seed", once));
        assertNotEquals(once, ZipUtil.aesEncrypt("seed", "exam 1"));
    }
}
