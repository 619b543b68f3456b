/*
 * Owns a StoreHandle that is created together with each Storage instance.
 */
package unnamed;

public final class Storage {
    public StoreHandle recordStore = new StoreHandle();
}
