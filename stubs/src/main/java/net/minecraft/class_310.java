// Stand-in for Minecraft's MinecraftClient (intermediary class_310): the client the host makes, with its player,
// world, window, options and game renderer.
package net.minecraft;

public class class_310 {
    private static class_310 instance;

    public class_746 field_1724;
    public class_1937 field_1687;
    public class_1297 field_1692;
    public final class_315 field_1690;
    public final class_757 field_1773;
    private final class_1041 window;

    public class_310(class_1041 window, class_315 options) {
        this.window = window;
        this.field_1690 = options;
        this.field_1773 = new class_757(window);
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_1041 method_22683() {
        return window;
    }
}
