/*
 * Builds a response whose body is the decompressed form of another response's body. It reads the
 * original bytes through a CompressedInputStream driven by the given Decompressor, and keeps the
 * status code, message and content type. On an IOException the result has status -1, the exception
 * text as message and a null body, which getResult then reports as an empty array.
 */
package com.ellelin.mobile.api.network;

import com.ellelin.mobile.utils.StreamUtils;
import com.ellelin.mobile.utils.compress.CompressedInputStream;
import com.ellelin.mobile.utils.compress.Decompressor;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public final class UnzippedHttpResponse extends HttpResponse {

	public UnzippedHttpResponse (int httpCode, byte[] result, String contentType, String statusMessage) {
		super (httpCode, result, contentType, statusMessage);
	}

	public static UnzippedHttpResponse buildFromZippedResponse (HttpResponse httpResponse, Decompressor decompressor) {
		int httpCode = httpResponse.getStatusCode ();
		String statusMessage = httpResponse.getStatusMessage ();
		// getResult never returns null, so an empty original body becomes an empty input stream.
		byte[] zippedArray = httpResponse.getResult ();
		ByteArrayInputStream zippedArrayStream = new ByteArrayInputStream (zippedArray);

		CompressedInputStream compressedInputStream = new CompressedInputStream (zippedArrayStream, decompressor);
		byte[] decompressedByteArray = null;
		try {
			decompressedByteArray = StreamUtils.streamToByteArray (compressedInputStream, zippedArray.length);
		} catch (IOException e) {
			e.printStackTrace ();
			httpCode = -1;
			statusMessage = e.toString ();
			decompressedByteArray = null;
		} finally {
			// Runs on success and on failure, so the stream is closed either way.
			StreamUtils.close (compressedInputStream);
		}


		// The content type is copied unchanged, so a response marked application/zip keeps that
		// type although its body is now decompressed.
		return new UnzippedHttpResponse (httpCode, decompressedByteArray, httpResponse.getContentType (), statusMessage);
	}
}
