// Stand-in for Minecraft's ItemStack (intermediary class_1799): an item, and whether a crossbow stack is charged.
package net.minecraft;

public class class_1799 {
    public final class_1792 item;
    public boolean charged;

    public class_1799(class_1792 item) {
        this.item = item;
    }

    /**
     * Empty stacks give null here; Minecraft gives air.
     */
    public class_1792 method_7909() {
        return item;
    }
}
