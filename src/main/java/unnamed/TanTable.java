/*
 * Builds a whole-degree tangent table from stored samples for 0 to 45 degrees and derives every
 * other angle from them, then builds a reverse table from values 1 to 1024 to angles. load reads
 * the resource through Startup.app and does nothing once loaded is set. It fills 0 to 45 from the
 * resource, 46 to 89 by reciprocals, 90 to 180 by negated mirroring and 181 to 360 by repeating
 * the first half.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class TanTable {
    private static int[] tanTable;
    private static int[] inverseTable;
    private static boolean loaded = false;
    private static String resourcePath = "/newtan.dat";

    public static boolean isLoaded() {
        return loaded;
    }

    public static void load() throws IOException {
        if (loaded) {
            return;
        }

        InputStream resource = Startup.app.getClass().getResourceAsStream(resourcePath);
        DataInputStream in = new DataInputStream(resource);
        int count = in.readInt();
        tanTable = new int[361];
        // count must be at most 46; samples past count stay 0.
        int[] values = new int[46];

        for (int angle = 0; angle < count; ++angle) {
            values[angle] = in.readInt();
        }

        in.close();

        for (int angle = 0; angle <= 45; ++angle) {
            tanTable[angle] = values[angle];
        }

        // tan(x) = 1 / tan(90 - x), in 20-bit fixed point
        for (int angle = 46; angle <= 89; ++angle) {
            // Example: the entry for 89 is 1048576 divided by the entry for 1.
            tanTable[angle] = 1048576 / tanTable[90 - angle];
        }

        // At angle 90 the source is entry 90 itself, still 0 from allocation, so it stays 0; entry
        // 135 becomes minus entry 45.
        for (int angle = 90; angle <= 180; ++angle) {
            tanTable[angle] = -1 * tanTable[180 - angle];
        }

        // Repeats with period 180, e.g. entry 200 copies entry 20.
        for (int angle = 181; angle <= 360; ++angle) {
            tanTable[angle] = tanTable[angle - 180];
        }

        inverseTable = new int[1025];
        int angle = 0;
        inverseTable[0] = 0;

        // For each value, step to the nearest of the next table entries
        for (int value = 1; value < 1025; ++value) {
            int current = tanTable[angle];
            int next;
            int afterNext;
            // The walk only consults entries up to 45; 99999 fills in beyond that so it never
            // reads past the stored quarter.
            if (angle < 45) {
                next = tanTable[angle + 1];
                if (angle < 44) {
                    afterNext = tanTable[angle + 2];
                } else {
                    afterNext = 99999;
                }
            } else {
                afterNext = 99999;
                next = 99999;
            }

            int currentDistance = Math.abs(current - value);
            int nextDistance = Math.abs(next - value);
            int afterNextDistance = Math.abs(afterNext - value);

            if (currentDistance < nextDistance) {
                if (currentDistance >= afterNextDistance) {
                    angle += 2;
                }
            } else if (nextDistance < afterNextDistance) {
                ++angle;
            } else {
                angle += 2;
            }

            // Stores the chosen angle in fixed point, using the same step rule as SinTable.
            inverseTable[value] = RoseGame.toFixed(angle);
        }

        loaded = true;
    }
}
