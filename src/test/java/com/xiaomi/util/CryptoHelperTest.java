/*
 * Checks under Robolectric, which supplies android.util.Base64, that CryptoHelper.encrypt returns
 * an RSA-wrapped key and AES content that decrypt turns back into the text, and that a second
 * helper's key differs and cannot read that content.
 */
package com.xiaomi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoHelperTest {
    private static final String TEXT = "{\"uid\":\"10086\",\"name\":\"玩家 one\"}";

    @Test
    public void encryptGivesAesContentAndRsaKeyAndDecryptGivesTextBack() throws Exception {
        CryptoHelper helper = new CryptoHelper();
        CryptoHelper.EncryptedPayload payload = helper.encrypt(TEXT);

        // the random AES key, RSA-encrypted with the certificate's 1024-bit key
        assertEquals(128, Base64.decode(payload.encryptedKey, Base64.URL_SAFE | Base64.NO_WRAP).length);
        byte[] content = Base64.decode(payload.encryptedContent, Base64.URL_SAFE | Base64.NO_WRAP);
        // Padded AES output is a whole number of 16-byte blocks, whatever the UTF-8 length of TEXT
        // with its non-ASCII name.
        assertEquals(0, content.length % 16);
        assertFalse(payload.encryptedContent.contains("uid"));
        // decrypt gets only the content, so it must use the key this helper keeps, not
        // payload.encryptedKey.
        assertEquals(TEXT, helper.decrypt(payload.encryptedContent));

        // each helper has its own key
        CryptoHelper other = new CryptoHelper();
        assertNotEquals(payload.encryptedKey, other.encrypt(TEXT).encryptedKey);
        try {
            other.decrypt(payload.encryptedContent);
            fail("another key decrypted the content");
        } catch (CryptoHelper.CryptoException expected) {
            // the wrong key ends in bad padding
        }
    }
}
