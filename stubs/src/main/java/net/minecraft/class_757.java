// Stand-in for Minecraft's GameRenderer (intermediary class_757): the camera and the perspective projection.
package net.minecraft;

import org.joml.Matrix4f;

public class class_757 {
    private final class_4184 camera = new class_4184();
    private final class_1041 window;

    public class_757(class_1041 window) {
        this.window = window;
    }

    public class_4184 method_19418() {
        return camera;
    }

    public Matrix4f method_22973(float fovDegrees) {
        // Far plane fixed here; Minecraft's follows view distance.
        return new Matrix4f().perspective((float) Math.toRadians(fovDegrees),
                (float) window.method_4486() / window.method_4502(), 0.05F, 1024.0F);
    }
}
