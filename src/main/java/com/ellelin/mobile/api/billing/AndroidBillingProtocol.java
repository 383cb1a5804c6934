/*
 * Bridges BillingProtocol implementations to native code through integer handles. Callers get a
 * handle from link, then call static methods such as makePayment or getProductsDetails with that
 * handle and two long values; each method wraps the longs in a private Native* listener and
 * forwards the request to the BillingProtocol in that slot. When the implementation reports back,
 * the listener serializes its arguments into byte arrays with the write helpers and hands the
 * matching native method to a RenderingThreadRunner. In that encoding, a null flag comes first,
 * then the fields or a count and items, and enums are sent as ordinals. initialize(Supplier) must
 * run before link, and the static slot list is shared by every handle.
 */
package com.ellelin.mobile.api.billing;

import com.ellelin.mobile.api.billing.server.BillingOperationHandler;
import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Every member is static, so nothing is kept per instance; the only mutable state is the handle
 * list and the supplier in the instance-management region.
 */
public final class AndroidBillingProtocol extends ObjectMapper {
  // region Data types marshaling support
  private static byte[] convert_ListOfPurchaseInfos_To_ByteArray(List<PurchaseInfo> value) {
    // Each convert_*_To_ByteArray helper starts a fresh MemoryOutputStream, so the returned array
    // holds exactly one encoded value and begins with its own null flag; a null list becomes an
    // array holding only that single true flag.
    MemoryOutputStream stream = new MemoryOutputStream();
    writeListOfPurchaseInfos(value, stream);
    return stream.getByteArray();
  }

  /**
   * Used for the active-subscriptions callback; the entries are written in whatever order the
   * map's entrySet iterates them.
   */
  private static byte[] convert_StringToProductDetailsMap_To_ByteArray(Map<String, ProductDetails> value) {
    MemoryOutputStream stream = new MemoryOutputStream();
    writeStringToProductDetailsMap(value, stream);
    return stream.getByteArray();
  }

  /**
   * Decodes the proration mode that updateSubscription receives as bytes. try-with-resources
   * closes the stream. An IOException is rethrown unchecked, including the EOFException that
   * DataInputStream raises when the array ends early; an empty array, for example, fails on the
   * first readBoolean. A null array fails sooner, in the ByteArrayInputStream constructor.
   */
  private static SubscriptionProrationMode convert_ByteArray_To_SubscriptionProrationMode(byte[] value) {
    try (DataInputStream stream = new DataInputStream(new ByteArrayInputStream(value))) {
      return readSubscriptionProrationMode(stream);
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }

  private static byte[] convert_ListOfProductDetailss_To_ByteArray(List<ProductDetails> value) {
    MemoryOutputStream stream = new MemoryOutputStream();
    writeListOfProductDetailss(value, stream);
    return stream.getByteArray();
  }

  /**
   * Used by every PaymentListener callback; a null purchase encodes as the lone true flag.
   */
  private static byte[] convert_PurchaseInfo_To_ByteArray(PurchaseInfo value) {
    MemoryOutputStream stream = new MemoryOutputStream();
    writePurchaseInfo(value, stream);
    return stream.getByteArray();
  }

  /**
   * Enum converters such as this one and the next produce the false flag followed by the ordinal
   * as an int, or only a true flag for null.
   */
  private static byte[] convert_BillingErrorCode_To_ByteArray(BillingErrorCode value) {
    MemoryOutputStream stream = new MemoryOutputStream();
    writeBillingErrorCode(value, stream);
    return stream.getByteArray();
  }

  private static byte[] convert_PaymentOperation_To_ByteArray(PaymentOperation value) {
    MemoryOutputStream stream = new MemoryOutputStream();
    writePaymentOperation(value, stream);
    return stream.getByteArray();
  }

  // endregion

  // region Data types support marshaling private methods

  private static void writeListOfPurchaseInfos(List<PurchaseInfo> list, MemoryOutputStream stream) {
    // A true boolean marks a null list and nothing follows it. Otherwise false is written, then
    // the size, then each element through writePurchaseInfo, which adds its own per-element flag.
    // For [p, null] the bytes are: false, 2, p's false flag and fields, then a lone true for the
    // null element.
    if (list == null) {
      stream.writeBoolean(true);
    } else {
      stream.writeBoolean(false);
      int count = list.size();
      stream.writeInt(count);
      for (int i = 0; i < count; ++i) {
        PurchaseInfo item = list.get(i);
        writePurchaseInfo(item, stream);
      }
    }
  }

  private static void writeStringToProductDetailsMap(Map<String, ProductDetails> map, MemoryOutputStream stream) {
    // Same layout as the lists: true for a null map, otherwise false, the entry count, then for
    // each entry the key through writeString followed by the value with its own null flag.
    if (map == null) {
      stream.writeBoolean(true);
    } else {
      stream.writeBoolean(false);
      int count = map.size();
      stream.writeInt(count);
      for (Map.Entry<String, ProductDetails> entry : map.entrySet()) {
        writeString(entry.getKey(), stream);
        ProductDetails value = entry.getValue();
        writeProductDetails(value, stream);
      }
    }
  }

  private static SubscriptionProrationMode readSubscriptionProrationMode(DataInputStream stream) throws IOException {
    SubscriptionProrationMode value;
    // Mirrors the write helpers: true yields null with nothing more read, and false is followed by
    // an int ordinal.
    if (stream.readBoolean()) {
      value = null;
    } else {
      int it = stream.readInt();
      // The ordinal indexes values() directly, so it must lie between 0 and values().length - 1.
      // If the enum had three constants, 3 or -1 would throw ArrayIndexOutOfBoundsException, which
      // is not an IOException and passes straight through the catch in the caller.
      value = SubscriptionProrationMode.values()[it];
    }
    return value;
  }

  private static void writeListOfProductDetailss(List<ProductDetails> list, MemoryOutputStream stream) {
    // Same layout as the purchase list, with each element encoded by writeProductDetails.
    if (list == null) {
      stream.writeBoolean(true);
    } else {
      stream.writeBoolean(false);
      int count = list.size();
      stream.writeInt(count);
      for (int i = 0; i < count; ++i) {
        ProductDetails item = list.get(i);
        writeProductDetails(item, stream);
      }
    }
  }

  private static void writePurchaseInfo(PurchaseInfo value, MemoryOutputStream stream) {
    if (value == null) {
      stream.writeBoolean(true);
    } else {
      // The field order after the false flag is the wire layout: sku, extra, the pending flag,
      // json, orderId, transactionId, the subscription flag, purchaseToken. Reordering or
      // inserting a field changes the bytes that any reader of this format sees.
      stream.writeBoolean(false);
      writeString(value.getSku(), stream);
      writeString(value.getExtra(), stream);
      stream.writeBoolean(value.getPending());
      writeString(value.getJson(), stream);
      writeString(value.getOrderId(), stream);
      writeString(value.getTransactionId(), stream);
      stream.writeBoolean(value.getSubscription());
      writeString(value.getPurchaseToken(), stream);
    }
  }

  private static void writeProductDetails(ProductDetails value, MemoryOutputStream stream) {
    if (value == null) {
      stream.writeBoolean(true);
    } else {
      // Layout after the false flag: two longs (amount and micros), seven strings from sku to
      // localeIdentifier, the subscription length as an int, three more strings, and finally the
      // valid flag. A reader must consume them in exactly this order.
      stream.writeBoolean(false);
      stream.writeLong(value.getPriceAmount());
      stream.writeLong(value.getPriceMicros());
      writeString(value.getSku(), stream);
      writeString(value.getTitle(), stream);
      writeString(value.getProductDescription(), stream);
      writeString(value.getType(), stream);
      writeString(value.getPrice(), stream);
      writeString(value.getPriceCurrencyCode(), stream);
      writeString(value.getLocaleIdentifier(), stream);
      stream.writeInt(value.getSubscriptionLength());
      writeString(value.getSubscriptionPeriodUnit(), stream);
      writeString(value.getData(), stream);
      writeString(value.getExtra(), stream);
      stream.writeBoolean(value.getValid());
    }
  }

  private static void writeBillingErrorCode(BillingErrorCode value, MemoryOutputStream stream) {
    if (value == null) {
      stream.writeBoolean(true);
    } else {
      stream.writeBoolean(false);
      // Only the ordinal is written, so the number depends on the order in which BillingErrorCode
      // declares its constants. The third constant is sent as 2, and reordering or inserting
      // constants changes what an already-sent number means.
      stream.writeInt(value.ordinal());
    }
  }

  private static void writePaymentOperation(PaymentOperation value, MemoryOutputStream stream) {
    if (value == null) {
      stream.writeBoolean(true);
    } else {
      stream.writeBoolean(false);
      // Same ordinal encoding as the error code, so PaymentOperation's declaration order is part
      // of the format.
      stream.writeInt(value.ordinal());
    }
  }

  // endregion

  // region Managing instances
  private static List<BillingProtocol> implementations = Collections.synchronizedList(new ArrayList<BillingProtocol>());
  /**
   * The list above is indexed by handle; Collections.synchronizedList makes each single get, set
   * or size call atomic, and an unlinked slot holds null. This supplier, set by
   * initialize(Supplier), creates the implementation for every slot that link fills.
   */
  private static Supplier implementationSupplier;

  /**
   * Must be called before link: link calls supplier.get() for every new or reused slot and throws
   * NullPointerException while no supplier is set. Calling it again affects only implementations
   * created by later links.
   */
  public static void initialize(Supplier supplier) {
    implementationSupplier = supplier;
  }

  /**
   * Range-checks the handle and throws a RuntimeException naming it. An unlinked handle that is
   * still in range passes the check and returns null.
   */
  public static BillingProtocol getImplementation(int handle) {
    if (handle < 0 || handle >= implementations.size()) {
      throw new RuntimeException("Invalid handle: " + handle);
    }

    return implementations.get(handle);
  }

  /**
   * Synchronized on the class so that finding a free slot and filling it happen as one step; the
   * list's own lock covers only each single call. The lowest null slot is reused: with slots [A,
   * null, C] it fills slot 1 and returns 1, while with [A, B] it appends and returns 2.
   */
  public static synchronized int link() {
    int handle = implementations.indexOf(null);
    if (handle < 0) {
      handle = implementations.size();
      // If the supplier returns null, the slot stays null, and a later link treats it as free and
      // hands the same handle out again.
      implementations.add(implementationSupplier.get());
    } else {
      implementations.set(handle, implementationSupplier.get());
    }
    return handle;
  }

  /**
   * Empties the slot rather than removing it, so handles for the other slots keep their indexes
   * and the emptied index becomes available to link again. Only the range is checked, so unlinking
   * the same handle twice raises no error.
   */
  public static void unlink(int handle) {
    if (handle < 0 || handle >= implementations.size()) {
      throw new RuntimeException("Invalid handle: " + handle);
    }

    implementations.set(handle, null);
  }

  /**
   * Factory for BillingProtocol instances, called once for each slot that link fills.
   */
  public interface Supplier {
    BillingProtocol get();
  }

  // endregion

  // region Methods

  public static void initialize(int handle, long pointer, long ctxPointer) {
    // Every method in this region has the same shape: wrap the two longs in the matching Native*
    // listener, then call the implementation in the handle's slot. The list is indexed directly
    // rather than through getImplementation, so an out-of-range handle throws the list's
    // IndexOutOfBoundsException and an unlinked handle throws NullPointerException on the null
    // slot.
    InitializationListener l_listener = new NativeInitializationListener(pointer, ctxPointer);
    implementations.get(handle).initialize(l_listener);
  }

  public static boolean isRestorePaymentsAvailable(int handle) {
    // Synchronous: the answer comes back as the return value, not through a native callback.
    return implementations.get(handle).isRestorePaymentsAvailable();
  }

  public static void restorePayments(int handle, long pointer, long ctxPointer) {
    PaymentsRestoreListener l_restoreListener = new NativePaymentsRestoreListener(pointer, ctxPointer);
    implementations.get(handle).restorePayments(l_restoreListener);
  }

  public static void setPendingPurchaseStatusListener(int handle, long pointer, long ctxPointer) {
    PendingPurchasesStatusListener l_listener = new NativePendingPurchasesStatusListener(pointer, ctxPointer);
    implementations.get(handle).setPendingPurchaseStatusListener(l_listener);
  }

  public static void removePendingPurchaseStatusListener(int handle, long pointer, long ctxPointer) {
    // Builds a new listener object instead of reusing the one given to
    // setPendingPurchaseStatusListener. For an implementation that compares listeners by equals,
    // this new object matches the earlier one only because equals and hashCode compare the two
    // longs.
    PendingPurchasesStatusListener l_listener = new NativePendingPurchasesStatusListener(pointer, ctxPointer);
    implementations.get(handle).removePendingPurchaseStatusListener(l_listener);
  }

  public static void requestNotValidatedPurchases(int handle, long pointer, long ctxPointer) {
    NotValidatedPurchasesListener l_listener = new NativeNotValidatedPurchasesListener(pointer, ctxPointer);
    implementations.get(handle).requestNotValidatedPurchases(l_listener);
  }

  public static void requestMicrosoftStoreIdKey(int handle, String appTenantId, String msStoreId, long pointer, long ctxPointer) {
    // Both identifiers are forwarded as received; only the handler is wrapped.
    MicrosoftStoreIdKeyRequestHandler l_handler = new NativeMicrosoftStoreIdKeyRequestHandler(pointer, ctxPointer);
    implementations.get(handle).requestMicrosoftStoreIdKey(appTenantId, msStoreId, l_handler);
  }

  public static void getProductsDetails(int handle, byte[] skus, long pointer, long ctxPointer) {
    // The sku list arrives as an encoded byte array and is decoded by
    // convert_ByteArray_To_StringArray before the implementation sees it.
    String[] l_skus = convert_ByteArray_To_StringArray(skus);
    ProductsDetailsListener l_detailsListener = new NativeProductsDetailsListener(pointer, ctxPointer);
    implementations.get(handle).getProductsDetails(l_skus, l_detailsListener);
  }

  public static void getActiveSubscriptions(int handle, long flags, byte[] skus, long pointer, long ctxPointer) {
    // flags is forwarded unchanged; this class neither reads nor checks it.
    String[] l_skus = convert_ByteArray_To_StringArray(skus);
    ActiveSubscriptionsListener l_activeSubscriptionsListener = new NativeActiveSubscriptionsListener(pointer, ctxPointer);
    implementations.get(handle).getActiveSubscriptions(flags, l_skus, l_activeSubscriptionsListener);
  }

  public static void updateSubscription(int handle, String oldSkuId, String newSkuId, byte[] subscriptionProrationMode, String extra, long pointer, long ctxPointer) {
    // The mode arrives in the null-flag-plus-ordinal form that the write helpers produce; a
    // leading true gives the implementation a null mode.
    SubscriptionProrationMode l_subscriptionProrationMode = convert_ByteArray_To_SubscriptionProrationMode(subscriptionProrationMode);
    PaymentListener l_listener = new NativePaymentListener(pointer, ctxPointer);
    implementations.get(handle).updateSubscription(oldSkuId, newSkuId, l_subscriptionProrationMode, extra, l_listener);
  }

  public static void makePayment(int handle, String sku, String extra, long pointer, long ctxPointer) {
    // makePayment and updateSubscription both use NativePaymentListener, so both report through
    // the PaymentListener_* native methods.
    PaymentListener l_listener = new NativePaymentListener(pointer, ctxPointer);
    implementations.get(handle).makePayment(sku, extra, l_listener);
  }

  public static void completePayment(int handle, String purchaseToken, long pointer, long ctxPointer) {
    // Completion reports through BillingOperationHandler, which carries only success or a failure
    // message and error, with no purchase data.
    BillingOperationHandler l_handler = new NativeBillingOperationHandler(pointer, ctxPointer);
    implementations.get(handle).completePayment(purchaseToken, l_handler);
  }

  public static void beginRefundProcess(int handle, String purchaseToken, long pointer, long ctxPointer) {
    RefundRequestListener l_listener = new NativeRefundRequestListener(pointer, ctxPointer);
    implementations.get(handle).beginRefundProcess(purchaseToken, l_listener);
  }

  public static String formatPrice(int handle, long priceAmountMicros, String priceCurrencyCode, String defaultString) {
    // Synchronous like isRestorePaymentsAvailable; the formatted string is returned directly.
    return implementations.get(handle).formatPrice(priceAmountMicros, priceCurrencyCode, defaultString);
  }

  /**
   * The native entry points the listeners call back into. Each receives the same two longs that
   * its request carried, structured arguments arrive as byte arrays built by the convert helpers,
   * and plain strings pass through unconverted.
   */
  public static native void InitializationListener_onSuccess(long pointer, long ctxPointer);

  public static native void InitializationListener_onFail(long pointer, long ctxPointer, String message, byte[] error);

  public static native void PaymentsRestoreListener_onSuccess(long pointer, long ctxPointer, String base64encodedReceipt, String transactionId);

  public static native void PaymentsRestoreListener_onFailure(long pointer, long ctxPointer, String message, byte[] error);

  public static native void PendingPurchasesStatusListener_onStatusUpdated(long pointer, long ctxPointer, byte[] purchases);

  public static native void NotValidatedPurchasesListener_onSuccess(long pointer, long ctxPointer, byte[] purchases);

  public static native void NotValidatedPurchasesListener_onFailure(long pointer, long ctxPointer, String message, byte[] error);

  public static native void ProductsDetailsListener_onSuccess(long pointer, long ctxPointer, byte[] details);

  public static native void ProductsDetailsListener_onFailure(long pointer, long ctxPointer, String message, byte[] error);

  public static native void ActiveSubscriptionsListener_onSuccess(long pointer, long ctxPointer, byte[] subscriptions);

  public static native void ActiveSubscriptionsListener_onFailure(long pointer, long ctxPointer, String message, byte[] error);

  /**
   * The payment callbacks lead with the encoded operation and purchase; only onSuccess adds the
   * transaction id string, and only onFailure adds the message and the encoded error.
   */
  public static native void PaymentListener_onSuccess(long pointer, long ctxPointer, byte[] operation, byte[] purchase, String msTransactionId);

  public static native void PaymentListener_onPending(long pointer, long ctxPointer, byte[] operation, byte[] purchase);

  public static native void PaymentListener_onFailure(long pointer, long ctxPointer, byte[] operation, byte[] purchaseInfo, String message, byte[] error);

  public static native void BillingOperationHandler_onSuccess(long pointer, long ctxPointer);

  public static native void BillingOperationHandler_onFailure(long pointer, long ctxPointer, String message, byte[] error);

  public static native void RefundRequestListener_onSuccess(long pointer, long ctxPointer);

  public static native void RefundRequestListener_onFailure(long pointer, long ctxPointer, String message, byte[] error);

  public static native void MicrosoftStoreIdKeyRequestHandler_onSuccess(long pointer, long ctxPointer, String microsoftStoreIdentityKey);

  public static native void MicrosoftStoreIdKeyRequestHandler_onFailure(long pointer, long ctxPointer, String message, byte[] error);

  // endregion

  // region Callbacks
  private static class NativeInitializationListener implements InitializationListener {
    /**
     * pointer and ctxPointer are stored only to be passed back unchanged to the native callbacks;
     * the listener never reads or interprets them.
     */
    private final long pointer;
    private final long ctxPointer;

    NativeInitializationListener(long pointer, long ctxPointer) {
      this.pointer = pointer;
      this.ctxPointer = ctxPointer;
    }

    /**
     * Value equality on both longs, so two listeners built from the same pair are interchangeable.
     */
    @Override
    public boolean equals(Object obj) {
      return obj instanceof NativeInitializationListener
          && pointer == ((NativeInitializationListener) obj).pointer
          && ctxPointer == ((NativeInitializationListener) obj).ctxPointer;
    }

    /**
     * XOR of the two hashes keeps equal listeners' hashes equal. Any pair with identical values
     * hashes to 0 and swapped pairs collide, which affects only hash distribution, not
     * correctness.
     */
    @Override
    public int hashCode() {
      return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
    }

    @Override
    public void onSuccess() {
      // l_this names the listener because, inside the anonymous Runnable, a plain this would refer
      // to the Runnable.
      final NativeInitializationListener l_this = this;

      // The native method is not called here; it is wrapped in a Runnable and given to a new
      // RenderingThreadRunner, which decides where and when it runs.
      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          InitializationListener_onSuccess(l_this.pointer, l_this.ctxPointer);
        }
      });
    }

    @Override
    public void onFail(final String message, BillingErrorCode error) {
      final NativeInitializationListener l_this = this;
      // The error is serialized before the hand-off, on the thread reporting the failure, so the
      // Runnable carries only finished bytes and the message reference.
      final byte[] l_error = convert_BillingErrorCode_To_ByteArray(error);

      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          InitializationListener_onFail(l_this.pointer, l_this.ctxPointer, message, l_error);
        }
      });
    }
  }

  /**
   * Success carries two strings that cross without conversion; only the failure path serializes
   * anything.
   */
  private static class NativePaymentsRestoreListener implements PaymentsRestoreListener {
    private final long pointer;
    private final long ctxPointer;

    NativePaymentsRestoreListener(long pointer, long ctxPointer) {
      this.pointer = pointer;
      this.ctxPointer = ctxPointer;
    }

    @Override
    public boolean equals(Object obj) {
      return obj instanceof NativePaymentsRestoreListener
          && pointer == ((NativePaymentsRestoreListener) obj).pointer
          && ctxPointer == ((NativePaymentsRestoreListener) obj).ctxPointer;
    }

    @Override
    public int hashCode() {
      return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
    }

    @Override
    public void onSuccess(final String base64encodedReceipt, final String transactionId) {
      final NativePaymentsRestoreListener l_this = this;

      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          PaymentsRestoreListener_onSuccess(l_this.pointer, l_this.ctxPointer, base64encodedReceipt, transactionId);
        }
      });
    }

    @Override
    public void onFailure(final String message, BillingErrorCode error) {
      final NativePaymentsRestoreListener l_this = this;
      final byte[] l_error = convert_BillingErrorCode_To_ByteArray(error);

      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          PaymentsRestoreListener_onFailure(l_this.pointer, l_this.ctxPointer, message, l_error);
        }
      });
    }
  }

  /**
   * The one listener type that is also removed by value, through
   * removePendingPurchaseStatusListener, so its equals and hashCode are what make removal
   * possible. It has no failure callback.
   */
  private static class NativePendingPurchasesStatusListener implements PendingPurchasesStatusListener {
    private final long pointer;
    private final long ctxPointer;

    NativePendingPurchasesStatusListener(long pointer, long ctxPointer) {
      this.pointer = pointer;
      this.ctxPointer = ctxPointer;
    }

    @Override
    public boolean equals(Object obj) {
      return obj instanceof NativePendingPurchasesStatusListener
          && pointer == ((NativePendingPurchasesStatusListener) obj).pointer
          && ctxPointer == ((NativePendingPurchasesStatusListener) obj).ctxPointer;
    }

    @Override
    public int hashCode() {
      return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
    }

    @Override
    public void onStatusUpdated(List<PurchaseInfo> purchases) {
      final NativePendingPurchasesStatusListener l_this = this;
      // A null purchase list reaches native code as a single true flag, which differs from an
      // empty list; the empty list encodes as false followed by a count of 0.
      final byte[] l_purchases = convert_ListOfPurchaseInfos_To_ByteArray(purchases);

      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          PendingPurchasesStatusListener_onStatusUpdated(l_this.pointer, l_this.ctxPointer, l_purchases);
        }
      });
    }
  }

  private static class NativeNotValidatedPurchasesListener implements NotValidatedPurchasesListener {
    private final long pointer;
    private final long ctxPointer;

    NativeNotValidatedPurchasesListener(long pointer, long ctxPointer) {
      this.pointer = pointer;
      this.ctxPointer = ctxPointer;
    }

    @Override
    public boolean equals(Object obj) {
      return obj instanceof NativeNotValidatedPurchasesListener
          && pointer == ((NativeNotValidatedPurchasesListener) obj).pointer
          && ctxPointer == ((NativeNotValidatedPurchasesListener) obj).ctxPointer;
    }

    @Override
    public int hashCode() {
      return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
    }

    @Override
    public void onSuccess(List<PurchaseInfo> notValidatedPurchases) {
      final NativeNotValidatedPurchasesListener l_this = this;
      // Serialized at call time, so later changes the implementation makes to the list do not
      // alter the bytes already captured for the Runnable.
      final byte[] l_notValidatedPurchases = convert_ListOfPurchaseInfos_To_ByteArray(notValidatedPurchases);

      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          NotValidatedPurchasesListener_onSuccess(l_this.pointer, l_this.ctxPointer, l_notValidatedPurchases);
        }
      });
    }

    @Override
    public void onFailure(final String message, BillingErrorCode error) {
      final NativeNotValidatedPurchasesListener l_this = this;
      final byte[] l_error = convert_BillingErrorCode_To_ByteArray(error);

      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          NotValidatedPurchasesListener_onFailure(l_this.pointer, l_this.ctxPointer, message, l_error);
        }
      });
    }
  }

  private static class NativeProductsDetailsListener implements ProductsDetailsListener {
    private final long pointer;
    private final long ctxPointer;

    NativeProductsDetailsListener(long pointer, long ctxPointer) {
      this.pointer = pointer;
      this.ctxPointer = ctxPointer;
    }

    @Override
    public boolean equals(Object obj) {
      return obj instanceof NativeProductsDetailsListener
          && pointer == ((NativeProductsDetailsListener) obj).pointer
          && ctxPointer == ((NativeProductsDetailsListener) obj).ctxPointer;
    }

    @Override
    public int hashCode() {
      return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
    }

    @Override
    public void onSuccess(List<ProductDetails> details) {
      final NativeProductsDetailsListener l_this = this;
      // The details keep the order the implementation supplied, and a null element is encoded as
      // its own true flag.
      final byte[] l_details = convert_ListOfProductDetailss_To_ByteArray(details);

      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          ProductsDetailsListener_onSuccess(l_this.pointer, l_this.ctxPointer, l_details);
        }
      });
    }

    @Override
    public void onFailure(final String message, BillingErrorCode error) {
      final NativeProductsDetailsListener l_this = this;
      final byte[] l_error = convert_BillingErrorCode_To_ByteArray(error);

      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          ProductsDetailsListener_onFailure(l_this.pointer, l_this.ctxPointer, message, l_error);
        }
      });
    }
  }

  private static class NativeActiveSubscriptionsListener implements ActiveSubscriptionsListener {
    private final long pointer;
    private final long ctxPointer;

    NativeActiveSubscriptionsListener(long pointer, long ctxPointer) {
      this.pointer = pointer;
      this.ctxPointer = ctxPointer;
    }

    @Override
    public boolean equals(Object obj) {
      return obj instanceof NativeActiveSubscriptionsListener
          && pointer == ((NativeActiveSubscriptionsListener) obj).pointer
          && ctxPointer == ((NativeActiveSubscriptionsListener) obj).ctxPointer;
    }

    @Override
    public int hashCode() {
      return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
    }

    @Override
    public void onSuccess(Map<String, ProductDetails> subscriptions) {
      final NativeActiveSubscriptionsListener l_this = this;
      // Encoded as a map: the count, then each key string followed by its product details.
      final byte[] l_subscriptions = convert_StringToProductDetailsMap_To_ByteArray(subscriptions);

      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          ActiveSubscriptionsListener_onSuccess(l_this.pointer, l_this.ctxPointer, l_subscriptions);
        }
      });
    }

    @Override
    public void onFailure(final String message, BillingErrorCode error) {
      final NativeActiveSubscriptionsListener l_this = this;
      final byte[] l_error = convert_BillingErrorCode_To_ByteArray(error);

      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          ActiveSubscriptionsListener_onFailure(l_this.pointer, l_this.ctxPointer, message, l_error);
        }
      });
    }
  }

  private static class NativePaymentListener implements PaymentListener {
    private final long pointer;
    private final long ctxPointer;

    NativePaymentListener(long pointer, long ctxPointer) {
      this.pointer = pointer;
      this.ctxPointer = ctxPointer;
    }

    @Override
    public boolean equals(Object obj) {
      return obj instanceof NativePaymentListener
          && pointer == ((NativePaymentListener) obj).pointer
          && ctxPointer == ((NativePaymentListener) obj).ctxPointer;
    }

    @Override
    public int hashCode() {
      return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
    }

    @Override
    public void onSuccess(PaymentOperation operation, PurchaseInfo purchase, String microsoftTransactionId) {
      final NativePaymentListener l_this = this;
      // The operation and the purchase go into two separate arrays, each with its own null flag,
      // so either can be null independently. The transaction id string is captured as is, which
      // Java allows because the parameter is never reassigned.
      final byte[] l_operation = convert_PaymentOperation_To_ByteArray(operation);
      final byte[] l_purchase = convert_PurchaseInfo_To_ByteArray(purchase);

      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          PaymentListener_onSuccess(l_this.pointer, l_this.ctxPointer, l_operation, l_purchase, microsoftTransactionId);
        }
      });
    }

    @Override
    public void onPending(PaymentOperation operation, PurchaseInfo purchase) {
      final NativePaymentListener l_this = this;
      // Same encoding as onSuccess, but no transaction id is sent.
      final byte[] l_operation = convert_PaymentOperation_To_ByteArray(operation);
      final byte[] l_purchase = convert_PurchaseInfo_To_ByteArray(purchase);

      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          PaymentListener_onPending(l_this.pointer, l_this.ctxPointer, l_operation, l_purchase);
        }
      });
    }

    @Override
    public void onFailure(PaymentOperation operation, PurchaseInfo purchaseInfo, final String message, BillingErrorCode error) {
      final NativePaymentListener l_this = this;
      // Three independent arrays (operation, purchase and error), each able to encode null on its
      // own; the message string passes through unchanged.
      final byte[] l_operation = convert_PaymentOperation_To_ByteArray(operation);
      final byte[] l_purchaseInfo = convert_PurchaseInfo_To_ByteArray(purchaseInfo);
      final byte[] l_error = convert_BillingErrorCode_To_ByteArray(error);

      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          PaymentListener_onFailure(l_this.pointer, l_this.ctxPointer, l_operation, l_purchaseInfo, message, l_error);
        }
      });
    }
  }

  /**
   * Reports the outcome of completePayment; only the failure path serializes anything.
   */
  private static class NativeBillingOperationHandler implements BillingOperationHandler {
    private final long pointer;
    private final long ctxPointer;

    NativeBillingOperationHandler(long pointer, long ctxPointer) {
      this.pointer = pointer;
      this.ctxPointer = ctxPointer;
    }

    @Override
    public boolean equals(Object obj) {
      return obj instanceof NativeBillingOperationHandler
          && pointer == ((NativeBillingOperationHandler) obj).pointer
          && ctxPointer == ((NativeBillingOperationHandler) obj).ctxPointer;
    }

    @Override
    public int hashCode() {
      return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
    }

    @Override
    public void onSuccess() {
      final NativeBillingOperationHandler l_this = this;

      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          BillingOperationHandler_onSuccess(l_this.pointer, l_this.ctxPointer);
        }
      });
    }

    @Override
    public void onFailure(final String message, BillingErrorCode error) {
      final NativeBillingOperationHandler l_this = this;
      final byte[] l_error = convert_BillingErrorCode_To_ByteArray(error);

      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          BillingOperationHandler_onFailure(l_this.pointer, l_this.ctxPointer, message, l_error);
        }
      });
    }
  }

  private static class NativeMicrosoftStoreIdKeyRequestHandler implements MicrosoftStoreIdKeyRequestHandler {
    private final long pointer;
    private final long ctxPointer;

    NativeMicrosoftStoreIdKeyRequestHandler(long pointer, long ctxPointer) {
      this.pointer = pointer;
      this.ctxPointer = ctxPointer;
    }

    @Override
    public boolean equals(Object obj) {
      return obj instanceof NativeMicrosoftStoreIdKeyRequestHandler
          && pointer == ((NativeMicrosoftStoreIdKeyRequestHandler) obj).pointer
          && ctxPointer == ((NativeMicrosoftStoreIdKeyRequestHandler) obj).ctxPointer;
    }

    @Override
    public int hashCode() {
      return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
    }

    @Override
    public void onSuccess(final String key) {
      // The key string is handed to native code exactly as the implementation returned it.
      final NativeMicrosoftStoreIdKeyRequestHandler l_this = this;

      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          MicrosoftStoreIdKeyRequestHandler_onSuccess(l_this.pointer, l_this.ctxPointer, key);
        }
      });
    }

    @Override
    public void onFailure(final String message, BillingErrorCode error) {
      final NativeMicrosoftStoreIdKeyRequestHandler l_this = this;
      // Failure encoding matches every other listener here: the message as is, and the error as a
      // null flag plus ordinal.
      final byte[] l_error = convert_BillingErrorCode_To_ByteArray(error);

      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          MicrosoftStoreIdKeyRequestHandler_onFailure(l_this.pointer, l_this.ctxPointer, message, l_error);
        }
      });
    }
  }

  /**
   * Used only by beginRefundProcess; success carries no data beyond the two stored longs.
   */
  private static class NativeRefundRequestListener implements RefundRequestListener {
    private final long pointer;
    private final long ctxPointer;

    NativeRefundRequestListener(long pointer, long ctxPointer) {
      this.pointer = pointer;
      this.ctxPointer = ctxPointer;
    }

    @Override
    public boolean equals(Object obj) {
      return obj instanceof NativeRefundRequestListener
          && pointer == ((NativeRefundRequestListener) obj).pointer
          && ctxPointer == ((NativeRefundRequestListener) obj).ctxPointer;
    }

    @Override
    public int hashCode() {
      return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
    }

    @Override
    public void onSuccess() {
      final NativeRefundRequestListener l_this = this;

      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          RefundRequestListener_onSuccess(l_this.pointer, l_this.ctxPointer);
        }
      });
    }

    @Override
    public void onFailure(final String message, BillingErrorCode error) {
      final NativeRefundRequestListener l_this = this;
      // Converted before the hand-off, like every other failure path, so the Runnable never
      // touches the BillingErrorCode itself.
      final byte[] l_error = convert_BillingErrorCode_To_ByteArray(error);

      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          RefundRequestListener_onFailure(l_this.pointer, l_this.ctxPointer, message, l_error);
        }
      });
    }
  }

  // endregion
}
