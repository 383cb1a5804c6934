/*
 * Both methods stack two layers in the same order. The Encrypted stream wraps the raw stream and
 * the Compressed stream wraps that one. The caller always talks to the compressed layer, and only
 * the encrypted layer touches the raw stream.
 */
package com.ellelin.mobile.utils;

import com.ellelin.mobile.security.EncryptedInputStream;
import com.ellelin.mobile.security.EncryptedOutputStream;
import com.ellelin.mobile.utils.compress.CompressedInputStream;
import com.ellelin.mobile.utils.compress.CompressedOutputStream;
import com.ellelin.mobile.utils.compress.Compressor;
import com.ellelin.mobile.utils.compress.Decompressor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BaseEncryptionFlow {

    public static InputStream encryptedCompressedInput(InputStream input, Decompressor decompressor) throws IOException{
        EncryptedInputStream encryptedInput = new EncryptedInputStream(input);
        return new CompressedInputStream(encryptedInput, decompressor);
    }

    public static OutputStream encryptedCompressedOutput(OutputStream output, Compressor compressor) throws IOException{
        EncryptedOutputStream encryptedOutput = new EncryptedOutputStream(output);
        return new CompressedOutputStream(encryptedOutput, compressor);
    }
}
