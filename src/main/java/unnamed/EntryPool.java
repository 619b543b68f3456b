/*
 * Preallocates 30 Position objects in pool, all created once when the pool is built.
 */
package unnamed;

public final class EntryPool {

    public Position pool[];

    public EntryPool()
    {
        pool = new Position[30];
        int i = 0;
        while(i < 30) {
            pool[i++] = new Position();
        }
    }
}
