// Stand-in for Minecraft 1.20.1's built-in structures (a plain "box" structure type standing in for the vanilla ones).
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/**
 * Minecraft has no box structure type and no box piece: registerVanilla puts vanilla structure ids
 * on single solid boxes of one block, where Minecraft builds these structures from jigsaw pools or
 * their own piece classes.
 */
public final class BuiltinStructures {
    public static final StructureType<BoxStructure> BOX = () -> BoxStructure.CODEC;
    public static final StructurePieceType BOX_PIECE = BoxPiece::new;

    private BuiltinStructures() {
    }

    // Registers minecraft:box and minecraft:box_piece.
    public static void bootstrap() {
        BuiltInRegistries.STRUCTURE_TYPE.register(new ResourceLocation("minecraft", "box"), BOX);
        BuiltInRegistries.STRUCTURE_PIECE.register(new ResourceLocation("minecraft", "box_piece"), BOX_PIECE);
    }

    // A few vanilla structures, each a box of one block in its vanilla-like biomes.
    public static void registerVanilla(MappedRegistry<Structure> structures, Registry<Biome> biomes) {
        add(structures, biomes, "village_plains", 12, 6, 12, "oak_planks", "plains", "meadow", "sunflower_plains");
        add(structures, biomes, "desert_pyramid", 21, 12, 21, "sandstone", "desert");
        add(structures, biomes, "igloo", 7, 5, 7, "snow_block", "snowy_plains", "snowy_taiga", "snowy_slopes");
        add(structures, biomes, "swamp_hut", 7, 7, 9, "spruce_planks", "swamp");
        add(structures, biomes, "pillager_outpost", 7, 20, 7, "dark_oak_planks", "plains", "desert", "savanna",
                "snowy_plains", "taiga", "meadow", "grove", "snowy_slopes", "frozen_peaks", "jagged_peaks", "stony_peaks", "cherry_grove");
    }

    private static void add(MappedRegistry<Structure> structures, Registry<Biome> biomes, String name,
                            int sx, int sy, int sz, String block, String... biomeNames) {
        List<Holder<Biome>> holders = new ArrayList<>();
        for (String b : biomeNames) {
            biomes.getHolder(new ResourceLocation("minecraft", b)).ifPresent(holders::add);
        }
        structures.register(new ResourceLocation("minecraft", name), new BoxStructure(
                new Structure.StructureSettings(HolderSet.direct(holders), "surface_structures"),
                List.of(sx, sy, sz), new ResourceLocation("minecraft", block)));
    }

    // A box of one block, sized "size" [x, y, z], standing on the surface at the chunk's middle.
    public static final class BoxStructure extends Structure {
        public static final Codec<BoxStructure> CODEC = RecordCodecBuilder.create(i -> i.group(
                Structure.m_226567_(i),
                Codec.INT.listOf().fieldOf("size").forGetter(BoxStructure::size),
                ResourceLocation.f_135803_.fieldOf("block").forGetter(BoxStructure::block)
        ).apply(i, BoxStructure::new));

        private final List<Integer> size;
        private final ResourceLocation block;

        public BoxStructure(Structure.StructureSettings settings, List<Integer> size, ResourceLocation block) {
            super(settings);
            if (size.size() != 3 || size.stream().anyMatch(v -> v < 1)) {
                throw new IllegalStateException("Box size must be three positive ints: " + size);
            }
            this.size = List.copyOf(size);
            this.block = block;
        }

        public List<Integer> size() {
            return size;
        }

        public ResourceLocation block() {
            return block;
        }

        @Override
        public StructureType<?> m_213658_() {
            return BOX;
        }

        @Override
        protected Optional<Structure.GenerationStub> m_214086_(Structure.GenerationContext context) {
            ChunkPos chunk = context.f_226628_();
            int x = chunk.m_151390_();
            int z = chunk.m_151393_();
            int y = context.f_226622_().m_214096_(x, z, Heightmap.Types.WORLD_SURFACE_WG, context.f_226629_(), context.f_226624_());
            int minX = x - size.get(0) / 2;
            int minZ = z - size.get(2) / 2;
            BoundingBox box = new BoundingBox(minX, y, minZ, minX + size.get(0) - 1, y + size.get(1) - 1, minZ + size.get(2) - 1);
            return Optional.of(new Structure.GenerationStub(new BlockPos(x, y, z),
                    builder -> builder.m_142679_(new BoxPiece(box, block))));
        }
    }

    // A solid box of one block.
    public static final class BoxPiece extends StructurePiece {
        private final ResourceLocation block;

        public BoxPiece(BoundingBox box, ResourceLocation block) {
            super(BOX_PIECE, 0, box);
            this.block = block;
        }

        public BoxPiece(StructurePieceSerializationContext context, CompoundTag tag) {
            super(BOX_PIECE, tag);
            this.block = new ResourceLocation(tag.m_128461_("block"));
        }

        @Override
        protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {
            tag.m_128359_("block", block.toString());
        }

        // postProcess: fills the part of the box inside chunkBox
        @Override
        public void m_213694_(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                              RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) {
            BlockState state = Blocks.byId(block).m_49966_();
            BoundingBox b = boundingBox;
            int minY = Math.max(b.m_162396_(), level.m_141937_());
            int maxY = Math.min(b.maxY(), level.m_151558_() - 1);
            for (int x = Math.max(b.m_162395_(), chunkBox.m_162395_()); x <= Math.min(b.m_162399_(), chunkBox.m_162399_()); x++) {
                for (int z = Math.max(b.m_162398_(), chunkBox.m_162398_()); z <= Math.min(b.m_162401_(), chunkBox.m_162401_()); z++) {
                    for (int y = Math.max(minY, chunkBox.m_162396_()); y <= Math.min(maxY, chunkBox.maxY()); y++) {
                        level.m_7731_(new BlockPos(x, y, z), state, 2);
                    }
                }
            }
        }
    }
}
