// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.Blocks (the real one can't be had here).
package net.minecraft.world.level.block;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

public final class Blocks {
    private static final Map<ResourceLocation, Block> BY_ID = new ConcurrentHashMap<>();

    public static final Block f_50016_ = vanilla("air"); // AIR
    public static final Block f_50069_ = vanilla("stone"); // STONE
    public static final Block f_50493_ = vanilla("dirt"); // DIRT
    public static final Block f_50440_ = vanilla("grass_block"); // GRASS_BLOCK
    public static final Block f_49990_ = vanilla("water"); // WATER
    public static final Block f_49992_ = vanilla("sand"); // SAND
    public static final Block f_50752_ = vanilla("bedrock"); // BEDROCK

    private Blocks() {
    }

    /** The block of that id; an unknown id gets a plain block made on the fly (and kept). */
    public static Block byId(ResourceLocation id) {
        return BY_ID.computeIfAbsent(id, Block::new);
    }

    private static Block vanilla(String path) {
        return byId(new ResourceLocation("minecraft", path));
    }
}
