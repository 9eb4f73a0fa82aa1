/*
 * Declares deferred registers for one structure type and one structure piece type under the mod
 * id. register must be given the event bus so the entries are actually registered, and the
 * RegistryObject holders only resolve after that.
 */
package cn.ixvemex.customworldplanner.registry;

import cn.ixvemex.customworldplanner.GeneratedMod;
import cn.ixvemex.customworldplanner.worldgen.landmark.TemplateLandmarkPiece;
import cn.ixvemex.customworldplanner.worldgen.landmark.TemplateLandmarkStructure;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** Forge registration holders for the template-backed landmark structure. */
public final class ModWorldgen {
    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.f_256938_, GeneratedMod.MOD_ID);

    public static final DeferredRegister<StructurePieceType> PIECE_TYPES =
            DeferredRegister.create(Registries.f_256786_, GeneratedMod.MOD_ID);

    public static final RegistryObject<StructureType<TemplateLandmarkStructure>> TEMPLATE_LANDMARK_TYPE =
            STRUCTURE_TYPES.register("template_landmark", () -> () -> TemplateLandmarkStructure.CODEC);

    public static final RegistryObject<StructurePieceType> TEMPLATE_LANDMARK_PIECE =
            PIECE_TYPES.register(
                    "template_landmark_piece",
                    () -> (context, tag) -> new TemplateLandmarkPiece(context, tag));

    public static void register(IEventBus bus) {
        STRUCTURE_TYPES.register(bus);
        PIECE_TYPES.register(bus);
    }

    private ModWorldgen() {
    }
}
