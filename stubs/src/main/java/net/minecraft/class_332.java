// Stand-in for Minecraft's DrawContext (intermediary class_332): records each filled rectangle for the host.
// Sprites are not drawn here.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.ArrayList;
import java.util.List;

public class class_332 {
    public final List<int[]> fills = new ArrayList<>();

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        // Corners kept as given; Minecraft reorders swapped corners.
        fills.add(new int[] { x1, y1, x2, y2, color });
    }

    public void method_52707(RenderPipeline pipeline, class_2960 sprite, int x, int y, int width, int height, int color) {
    }
}
