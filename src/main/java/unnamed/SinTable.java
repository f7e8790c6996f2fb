/*
 * Builds a whole-degree sine lookup from a quarter-wave table stored in a resource, plus a reverse
 * table from values 1 to 1024 back to angles. load must run before sin or sinWithOffset and needs
 * Startup.app set to find the resource; once loaded, further calls do nothing. Both lookups turn a
 * fixed-point angle into whole degrees with RoseGame.fromFixed and wrap it into 0 to 359 before
 * indexing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SinTable {
    private static int[] sinTable;
    private static int[] inverseTable;
    private static boolean loaded = false;
    /**
     * 90 degrees in fixed point, so sinWithOffset(a) equals sin(a + 90), the cosine.
     */
    private static int phaseOffset = RoseGame.toFixed(90);
    private static String resourcePath = "/newsin.dat";

    public static int sin(int angle) {
        angle = normalizeAngle(RoseGame.fromFixed(angle));
        return sinTable[angle];
    }

    public static boolean isLoaded() {
        return loaded;
    }

    public static void load() throws IOException {
        if (!loaded) {
            InputStream resource = Startup.app.getClass().getResourceAsStream(resourcePath);
            DataInputStream in = new DataInputStream(resource);
            int count = in.readInt();
            // Has 361 slots so the mirroring loops can fill index 360, though lookups only reach 0
            // to 359.
            sinTable = new int[361];
            // The resource count must not exceed 91; samples past count stay 0.
            int[] values = new int[91];

            int angle;
            for(angle = 0; angle < count; ++angle) {
                values[angle] = in.readInt();
            }

            for(angle = 0; angle <= 90; ++angle) {
                sinTable[angle] = values[angle];
            }

            for(angle = 91; angle <= 180; ++angle) {
                // Mirrors about 90 degrees, e.g. entry 120 takes sample 60.
                sinTable[angle] = values[180 - angle];
            }

            for(angle = 181; angle <= 360; ++angle) {
                // The second half is the negated first half, e.g. entry 270 is minus entry 90.
                sinTable[angle] = -1 * sinTable[angle - 180];
            }

            inverseTable = new int[1025];
            angle = 0;
            inverseTable[0] = 0;

            // For each value, step to the nearest of the next table entries
            for(int value = 1; value < 1025; ++value) {
                int current = sinTable[angle];
                int next;
                int afterNext;
                // 99999 stands in for entries past 360 so the walk never indexes beyond the table.
                if (angle < 360) {
                    next = sinTable[angle + 1];
                    if (angle < 359) {
                        afterNext = sinTable[angle + 2];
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

                // Moves forward 0, 1 or 2 degrees per value. It stays only when the current entry
                // is strictly closer than both later ones. It steps 1 when the next entry is at
                // least as close as the current one and strictly closer than the one after, and
                // steps 2 otherwise.
                if (currentDistance < nextDistance) {
                    if (currentDistance >= afterNextDistance) {
                        angle += 2;
                    }
                } else if (nextDistance < afterNextDistance) {
                    ++angle;
                } else {
                    angle += 2;
                }

                inverseTable[value] = RoseGame.toFixed(angle);
            }

            loaded = true;
            in.close();
        }
    }

    private static int normalizeAngle(int angle) {
        // Java's % keeps the sign, so -30 stays -30 here and is shifted to 330.
        int normalized = angle % 360;
        if (normalized < 0) {
            normalized += 360;
        }

        return normalized;
    }

    public static int sinWithOffset(int angle) {
        angle = normalizeAngle(RoseGame.fromFixed(angle + phaseOffset));
        return sinTable[angle];
    }
}
