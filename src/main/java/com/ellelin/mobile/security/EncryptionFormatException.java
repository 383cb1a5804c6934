package com.ellelin.mobile.security;

import java.io.IOException;

/**
 * Encrypted data whose size or checksum does not match.
 */
public class EncryptionFormatException extends IOException {
}
