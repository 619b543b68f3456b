package unnamed;

public final class EntryPool {

    public Point pool[];

    public EntryPool()
    {
        // All 30 slots are filled up front, so no entry is ever null.
        pool = new Point[30];
        int i = 0;
        while(i < 30) {
            pool[i++] = new Point();
        }
    }
}
