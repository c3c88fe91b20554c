// Stand-in for Minecraft's RaycastContext (intermediary class_3959): the segment a ray cast follows.
package net.minecraft;

public class class_3959 {
    public enum class_3960 {
        field_17558 // COLLIDER
    }

    public enum class_242 {
        field_1348 // NONE
    }

    final class_243 start, end;

    /**
     * Shape, fluid and entity go unused, unlike Minecraft.
     */
    public class_3959(class_243 start, class_243 end, class_3960 shape, class_242 fluid, class_1297 entity) {
        this.start = start;
        this.end = end;
    }
}
