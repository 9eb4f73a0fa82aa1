/*
 * Places a structure template as a landmark: the template id comes from data through the codec,
 * and each generation attempt looks the template up, picks a height from the terrain at a point
 * given by the chunk, centres the footprint there and hands one piece to the structure builder.
 * When the lookup fails, nothing is placed for that attempt.
 */
package cn.ixvemex.customworldplanner.worldgen.landmark;

import cn.ixvemex.customworldplanner.registry.ModWorldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public final class TemplateLandmarkStructure extends Structure {
    /**
     * Combines the shared structure settings with a required "template" id, and decodes through
     * the constructor.
     */
    public static final Codec<TemplateLandmarkStructure> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Structure.m_226567_(instance),
            ResourceLocation.f_135803_.fieldOf("template").forGetter(TemplateLandmarkStructure::templateId)
    ).apply(instance, TemplateLandmarkStructure::new));
    private final ResourceLocation templateId;

    public TemplateLandmarkStructure(Structure.StructureSettings settings, ResourceLocation templateId) {
        super(settings);
        this.templateId = templateId;
    }

    public ResourceLocation templateId() {
        return this.templateId;
    }

    @Override
    protected Optional<Structure.GenerationStub> m_214086_(Structure.GenerationContext context) {
        StructureTemplate template = context.f_226625_().m_230407_(this.templateId).orElse(null);
        // An unknown template id yields an empty result, so this attempt places no structure.
        if (template == null) {
            return Optional.empty();
        }

        Vec3i size = template.m_163801_();
        ChunkPos chunk = context.f_226628_();
        int centerX = chunk.m_151390_();
        int centerZ = chunk.m_151393_();
        int surfaceY = context.f_226622_().m_214096_(centerX, centerZ, Heightmap.Types.WORLD_SURFACE_WG, context.f_226629_(), context.f_226624_());
        // Keep the template inside the world's vertical bounds with a two-block margin
        int baseY = Math.max(context.f_226629_().m_141937_() + 2, Math.min(surfaceY, context.f_226629_().m_151558_() - size.m_123342_() - 2));
        // Integer halving shifts the footprint so it straddles the point; a width of 9 moves the
        // origin back 4 blocks.
        BlockPos origin = new BlockPos(centerX - size.m_123341_() / 2, baseY, centerZ - size.m_123343_() / 2);
        // The stub adds exactly one piece, which carries the same origin, size and template id.
        return Optional.of(new Structure.GenerationStub(origin, builder -> builder.m_142679_(new TemplateLandmarkPiece(ModWorldgen.TEMPLATE_LANDMARK_PIECE.get(), origin, size, this.templateId))));
    }

    @Override
    public StructureType<?> m_213658_() {
        return ModWorldgen.TEMPLATE_LANDMARK_TYPE.get();
    }
}
