/*
 * Wraps an MIDP RecordStore. close ignores errors on closing and always clears the reference, so
 * it can be called again.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class StoreHandle {
    public RecordStore store;

    public final void close() {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
        store = null;
    }
}
