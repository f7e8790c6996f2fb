/*
 * Loads a table of longs from a bundled resource once: the stream holds an int count followed by
 * that many longs, and loaded is set only after a full read, so a failed load can be retried.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Cache {
    private static boolean loaded=false;
    private static long[] sqrtTable;

    public static void loadTable() throws IOException {
        if(loaded)
           return;

        InputStream in=Startup.app.getClass().getResourceAsStream("/newsqrt.dat");
        DataInputStream din=new DataInputStream(in);

        int tsize=din.readInt();
        sqrtTable=new long[tsize];
        for(int i=0;i<tsize;i++)
           sqrtTable[i]=din.readLong();

        din.close();
        loaded=true;
    }
//end class cache
}
