/*
 * Extends the LCDUI Command with an integer index fixed at construction, so a handler can tell
 * commands apart by number through getIndex.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class IndexedCommand extends Command {
   private int index;

    public IndexedCommand(String label, int commandType, int priority, int index) {
      super(label, commandType, priority);
      this.index = index;
   }

    public final int getIndex() {
      return this.index;
   }
}
