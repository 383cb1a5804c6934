/*
 * Reverses the format written by EncryptedOutputStream: the constructor reads the whole record,
 * decrypts it, checks it and then serves the plain content from memory. The outer layout is an int
 * length, a long seed and that many encrypted bytes. The decrypted block starts with a 4-byte
 * content size and a 16-byte MD5 of everything after this 20-byte header.
 */
package com.ellelin.mobile.security;

import com.ellelin.mobile.digest.Digest;
import com.ellelin.mobile.digest.MD5;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class EncryptedInputStream extends FilterInputStream {
    
    private static final int DECRYPTED_HEADER_SIZE = 16 + 4;
    
    public EncryptedInputStream( final InputStream in ) throws IOException {
        super( null );
        DataInputStream stream = new DataInputStream( in );
        // This is the length of the encrypted part, which must be a multiple of 16.
        int size = stream.readInt();
        long key = stream.readLong();
        
        final byte [] data = new byte [ size ];
        stream.readFully( data );
        
        if ( (size & 15) != 0 ) {
            throw new EncryptionFormatException();
        }
        
        // The same seed gives the same java.util.Random byte sequence, so this rebuilds the
        // writer's 16 key bytes.
        Random random = new Random( key );
        final byte [] bytes = new byte [ 16 ];
        random.nextBytes( bytes );
        
        final AESLightEngine engine = new AESLightEngine();
        
        engine.init( false, bytes );
        for ( int i = 0; i < size; i += 16 ) {
            engine.processBlock( data, i, data, i );
        }
        
        stream = new DataInputStream( new ByteArrayInputStream( data ) );
        // This is the content size, and any padding after it is ignored. Example: 5 content bytes
        // give a 32-byte block, size 5, and a view of data[20..25).
        size = stream.readInt();
        final Digest digest = new MD5();
        digest.update( data, DECRYPTED_HEADER_SIZE, data.length - DECRYPTED_HEADER_SIZE );
        digest.digest( bytes, 0, bytes.length );
        
        // The fresh digest is compared against header bytes 4 to 19, which the stream reaches
        // right after readInt.
        for ( byte b : bytes ) {
            if ( ( b & 255 ) != stream.read() ) {
                throw new EncryptionFormatException();
            }
        }
        
        // This replaces the null passed to super, so every FilterInputStream read comes from the
        // decrypted array.
        this.in = new ByteArrayInputStream( data, DECRYPTED_HEADER_SIZE, size );
    }
}
