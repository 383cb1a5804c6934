/*
 * Buffers everything written to it, and on close pads the data, prefixes a size and MD5 header,
 * and encrypts it with a key from a time-seeded Random. It then writes the length, the seed and
 * the ciphertext to the wrapped stream. Nothing reaches the wrapped stream before close, and flush
 * has no effect.
 */
package com.ellelin.mobile.security;

import com.ellelin.mobile.digest.Digest;
import com.ellelin.mobile.digest.MD5;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

public class EncryptedOutputStream extends OutputStream {
    
    private static final int DECRYPTED_HEADER_SIZE = 16 + 4;
    
    private final OutputStream out;
    /**
     * Holds the 20 reserved header bytes followed by the content.
     */
    private final ByteArrayOutputStream buffer;
    
    public EncryptedOutputStream( final OutputStream out ) throws IOException {
        this.out = out;
        buffer = new ByteArrayOutputStream();
        
        // write a header of an auth data before the content itself
        for ( int i = 0; i < DECRYPTED_HEADER_SIZE; ++i ) {
            buffer.write( 0 );
        }
    }
    
    @Override
    public void close() throws IOException {
        Random random = new Random();
        
        int dataSize = buffer.size();
        // align to the next 16 bytes for encryption
        int pad = ( -dataSize ) & 15;
        while ( pad > 0 ) {
            buffer.write( 0 );
            --pad;
        }
        
        // Example: 5 content bytes make dataSize 25, and (-25) & 15 is 7, so the buffer is padded
        // to 32 bytes. The size field then becomes 25 - 20 = 5.
        final byte [] data = buffer.toByteArray();
        
        // writing size
        ByteArrayOutputStream bufferTmp = new ByteArrayOutputStream();
        DataOutputStream tmp = new DataOutputStream( bufferTmp );
        tmp.writeInt( dataSize - DECRYPTED_HEADER_SIZE );
        
        // writing auth digest
        final Digest digest = new MD5();
        // The digest covers the content plus the padding, which is the same range
        // EncryptedInputStream hashes after it decrypts.
        digest.update( data, DECRYPTED_HEADER_SIZE, data.length - DECRYPTED_HEADER_SIZE );
        // The 4-byte size plus the 16-byte digest exactly fill the 20 zero bytes reserved by the
        // constructor, and the copy below overwrites those zeros.
        tmp.write( digest.digest() );
        
        // filling the reserved header
        System.arraycopy( bufferTmp.toByteArray(), 0, data, 0, DECRYPTED_HEADER_SIZE );
        
        // generating random bytes
        final long key = System.nanoTime();
        // The seed is written unencrypted so that the reader can rebuild the same 16 key bytes
        // from it.
        random.setSeed( key );
        
        final byte [] bytes = new byte [ 16 ];
        random.nextBytes( bytes );
        
        // encrypting
        final AESLightEngine engine = new AESLightEngine();
        engine.init( true, bytes );
        // After padding, data.length is a multiple of 16, so every block processed is whole.
        for ( int i = 0; i < data.length; i += 16 ) {
            engine.processBlock( data, i, data, i );
        }
        
        // actually writing the data to the output stream
        DataOutputStream dataOutputStream = new DataOutputStream( out );
        dataOutputStream.writeInt( data.length );
        dataOutputStream.writeLong( key );
        dataOutputStream.write( data );
        
        // Closing the DataOutputStream also closes the wrapped stream.
        dataOutputStream.close();
    }
    
    /**
     * Nothing to do.
     */
    @Override
    public void flush() throws IOException {
    
    }
    
    @Override
    public void write( final int b ) throws IOException {
        buffer.write( b );
    }
    
    @Override
    public void write( final byte [] b, final int off, final int len ) throws IOException {
        buffer.write( b, off, len );
    }
}
