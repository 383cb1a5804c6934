/*
 * Bridges native calls to Java video players through integer handles. link asks the registered
 * supplier for a player, stores it in a handle table and returns its index. play decodes a
 * settings byte array and gives that player a listener that forwards results to a native callback.
 * initialize must run before link, because link calls the supplier directly. Both sides use the
 * same encoding: a leading boolean that marks null, then the fields, with enums sent as ordinals.
 */
package com.ellelin.mobile.api.video;

import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AndroidVideoPlayerProtocol extends ObjectMapper {
  /**
   * The list index is the handle, and a null entry marks a slot freed by unlink.
   */
  private static List<VideoPlayerProtocol> implementations = Collections.synchronizedList(new ArrayList<>());
  private static Supplier implementationSupplier;

  private static VideoPlayerSettings convert_ByteArray_To_VideoPlayerSettings(byte[] bytes) {
    try (DataInputStream stream = new DataInputStream(new ByteArrayInputStream(bytes))) {
      return readVideoPlayerSettings(stream);
    }
    catch (IOException ex) {
      // IOException, for example from truncated input, is rethrown unchecked.
      throw new RuntimeException(ex);
    }
  }

  private static byte[] convert_VideoResult_To_ByteArray(VideoResult result) {
    MemoryOutputStream stream = new MemoryOutputStream();
    writeVideoResult(result, stream);
    return stream.getByteArray();
  }

  public static VideoPlayerProtocol getImplementation(int handle) {
    if (handle < 0 || handle >= implementations.size()) throw new RuntimeException("Invalid handle: " + handle);
    return implementations.get(handle);
  }

  public static void initialize(Supplier impl) {
    implementationSupplier = impl;
  }

  public static int link() {
    // Fails with a NullPointerException if initialize has not stored a supplier yet.
    VideoPlayerProtocol impl = implementationSupplier.get();
    // Locks the list so finding a free slot and filling it happen as one step. Example: link, link
    // gives handles 0 and 1; after unlink(0), the next link returns 0 again.
    synchronized (implementations) {
      int index = implementations.indexOf(null);
      if (index < 0) {
        index = implementations.size();
        implementations.add(impl);
      } else {
        implementations.set(index, impl);
      }
      return index;
    }
  }

  public static void play(
          int handle,
          final byte[] videoPlayerSettings,
          final long onVideoResultPointer,
          final long onVideoResultCtxPointer) {
    final VideoPlayerSettings settings = convert_ByteArray_To_VideoPlayerSettings(videoPlayerSettings);
    final VideoPlayerListener listener = new NativeVideoPlayerListener(onVideoResultPointer, onVideoResultCtxPointer);
    implementations.get(handle).play(
      settings,
      listener
    );
  }

  private static Source readSource(DataInputStream input) throws IOException {
    // A leading true means the value was null.
    if (input.readBoolean()) return null;
    // The int is an index into Source.values(): 0 is SIMPLE and 1 is HLS.
    return Source.values()[input.readInt()];
  }

  private static VideoPlayerSettings readVideoPlayerSettings(DataInputStream input) throws IOException {
    if (input.readBoolean()) return null;
    final VideoPlayerSettings settings = new VideoPlayerSettings();
    // The fields must be read in the order the sender wrote them: uri, source, autoClose,
    // showCloseButton, showMuteButton.
    settings.setUri(ObjectMapper.readString(input));
    settings.setSource(readSource(input));
    settings.setAutoClose(input.readBoolean());
    settings.setShowCloseButton(input.readBoolean());
    settings.setShowMuteButton(input.readBoolean());
    return settings;
  }

  public static void unlink(int handle) {
    if (handle < 0 || handle >= implementations.size()) throw new RuntimeException("Invalid handle: " + handle);
    // The slot is set to null rather than removed, so the other handles keep their indexes.
    implementations.set(handle, null);
  }

  private static void writeVideoResult(VideoResult result, MemoryOutputStream output) {
    if (result == null) {
      output.writeBoolean(true);
    } else {
      output.writeBoolean(false);
      // Writes the ordinal, for example 2 for error, after a false null flag.
      output.writeInt(result.ordinal());
    }
  }

  public static native void VideoPlayerListener_onVideoResult(long pointer, long ctxPointer, byte[] result, String extra);

  public interface Supplier {
    VideoPlayerProtocol get();
  }

  private static class NativeVideoPlayerListener implements VideoPlayerListener {
    /**
     * The pointer and ctxPointer pair identifies the native callback and its context; equals and
     * hashCode use both values.
     */
    private final long pointer;
    private final long ctxPointer;

    NativeVideoPlayerListener(long pointer, long ctxPointer) {
      this.pointer = pointer;
      this.ctxPointer = ctxPointer;
    }

    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof NativeVideoPlayerListener)) return false;
      NativeVideoPlayerListener other = (NativeVideoPlayerListener) obj;
      return pointer == other.pointer && ctxPointer == other.ctxPointer;
    }

    @Override
    public int hashCode() {
      return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
    }

    @Override
    public void onVideoResult(VideoResult result, final String extra) {
      // The result is encoded on the calling thread, and only the native call is handed to
      // RenderingThreadRunner.
      final byte[] l_result = convert_VideoResult_To_ByteArray(result);
      new RenderingThreadRunner().run(new Runnable() {
        @Override public void run() {
          VideoPlayerListener_onVideoResult(pointer, ctxPointer, l_result, extra);
        }
      });
    }
  }
}
