// Stand-in for Minecraft's RenderPipeline, named by the crosshair mixin.
package com.mojang.blaze3d.pipeline;

/**
 * This class is empty, unlike Minecraft's RenderPipeline, which carries shader and vertex
 * settings.
 */
public class RenderPipeline {
}
