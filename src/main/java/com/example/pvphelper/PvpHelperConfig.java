/*
 * Holds every tunable setting as a public field that Gson maps by name to and from pvphelper.json
 * in Fabric's config directory. load() reads the file and falls back to a fresh default object
 * when the file is missing, unreadable, malformed or empty. save() writes the whole object back
 * pretty-printed, creating the directory first.
 */
package com.example.pvphelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

// The mod's settings, kept in config/pvphelper.json.
public class PvpHelperConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Gson builds the object through this class's no-argument constructor, so a key absent from
     * the file keeps the value given here.
     */
    public boolean markersEnabled = false;
    public boolean crosshairEnabled = true;
    public boolean highContrastColors = false;
    public Set<String> friendlyPlayers = new LinkedHashSet<>();
    public Set<String> markedPlayers = new LinkedHashSet<>();
    public Set<String> debugFlags = new LinkedHashSet<>();

    public double entityScanRadius = 32.0;
    public double defaultMeleeReach = 3.0;
    public double arrowGravity = 0.05;
    public double arrowDrag = 0.99;
    public double pearlGravity = 0.03;
    public double pearlDrag = 0.99;
    public double crossbowArrowSpeed = 3.15;
    public double arrowHitboxPad = 0.3;
    public int trajectorySimTicks = 40;
    public double playerFallGravity = 0.08;
    public double playerFallDrag = 0.98;
    public int maceHoldWindowTicks = 40;
    public double maceMinHeightAboveTarget = 3.0;
    public int maceSimTicks = 40;
    public double maceFallRadius = 1.5;

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("pvphelper.json");
    }

    public static PvpHelperConfig load() {
        try (Reader reader = Files.newBufferedReader(file())) {
            PvpHelperConfig config = GSON.fromJson(reader, PvpHelperConfig.class);
            // fromJson gives null for an empty file, which also falls through to the defaults.
            if (config != null)
                return config;
        } catch (IOException | JsonParseException e) {
            // missing or unreadable: start from the defaults
        }
        return new PvpHelperConfig();
    }

    public void save() {
        try {
            Files.createDirectories(file().getParent());
            Files.writeString(file(), GSON.toJson(this));
        } catch (IOException e) {
            // A failed save is only reported on standard error: the settings in memory stay as
            // they are and no exception reaches the caller.
            System.err.println("PVP Helper: could not save " + file() + ": " + e);
        }
    }
}
