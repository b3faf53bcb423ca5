package com.seldevia.web.formext.session;

import com.seldevia.web.env.CredentialService;
import com.seldevia.web.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Encrypts and decrypts the passwords kept in the configuration (trusted authenticator and
 * preset accounts, the application server's init password). Current values are encrypted with
 * triple DES under the application's credential encryption key and written in Base64; older
 * values are only Base64 encoded.
 */
public class TrustedAuthenticatorUtils
{
    private static final String DESEDE_ENCRYPTION_SCHEME = "DESede";
    private static final String UNICODE_FORMAT = "UTF8";

    /**
     * Encrypts a password with triple DES.
     * @return the encrypted password in Base64
     */
    public static String encryptByDES(String password) throws GeneralSecurityException, IOException
    {
        // Encryption and decryption must use the same scheme and key; a value encrypted under
        // another key fails in doFinal.
        Cipher cipher = Cipher.getInstance(DESEDE_ENCRYPTION_SCHEME);
        cipher.init(Cipher.ENCRYPT_MODE, getKey());
        byte[] encrypted = cipher.doFinal(password.getBytes(UNICODE_FORMAT));
        return Base64.encodeBytes(encrypted);
    }

    /**
     * Decrypts a password encrypted with encryptByDES.
     */
    public static String decryptByDES(String encryptedPassword) throws GeneralSecurityException, IOException
    {
        Cipher cipher = Cipher.getInstance(DESEDE_ENCRYPTION_SCHEME);
        cipher.init(Cipher.DECRYPT_MODE, getKey());
        // The input is trimmed because stored values may carry surrounding whitespace or line
        // breaks. It must be Base64 of the cipher bytes.
        byte[] decrypted = cipher.doFinal(Base64.decodeBytes(encryptedPassword.trim()));
        return new String(decrypted, UNICODE_FORMAT);
    }

    /**
     * Decodes a password of the older, Base64 encoded form.
     */
    public static String decrypt(String encodedPassword)
    {
        // A null password returns null instead of throwing.
        return encodedPassword == null ? null : Base64.decode(encodedPassword.trim());
    }

    private static SecretKey getKey() throws GeneralSecurityException, IOException
    {
        byte[] key = CredentialService.getInstance().getCredentialEncryptionKey().getBytes(UNICODE_FORMAT);
        // DESedeKeySpec needs at least 24 key bytes and uses only the first 24. A shorter key
        // makes this throw InvalidKeyException.
        return SecretKeyFactory.getInstance(DESEDE_ENCRYPTION_SCHEME).generateSecret(new DESedeKeySpec(key));
    }
}
