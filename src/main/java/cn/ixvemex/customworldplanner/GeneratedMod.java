/*
 * Registers the planner world-generation codecs when the mod loads. Two deferred registers each
 * hold one codec under the name "planner", one typed for biome sources and one for chunk
 * generators. The constructor attaches ModWorldgen and both registers to the mod event bus so
 * their entries are created during loading.
 */
package cn.ixvemex.customworldplanner;

import cn.ixvemex.customworldplanner.registry.ModWorldgen;
import cn.ixvemex.customworldplanner.worldgen.PlannerBiomeSource;
import cn.ixvemex.customworldplanner.worldgen.PlannerChunkGenerator;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {

	public static final String MOD_ID = "custom_world_planner";

	public static final Logger LOGGER = LogUtils.getLogger();

	/**
	 * Must stay declared above PLANNER_BIOME_SOURCE, because static fields initialise in source
	 * order and that field calls register on this one.
	 */
	private static final DeferredRegister<Codec<? extends BiomeSource>> BIOME_SOURCE_CODECS = DeferredRegister.create(
			Registries.f_256826_, MOD_ID);

	private static final DeferredRegister<Codec<? extends ChunkGenerator>> CHUNK_GENERATOR_CODECS = DeferredRegister.create(
			Registries.f_256783_, MOD_ID);

	/**
	 * The supplier defers reading PlannerBiomeSource.CODEC until the register creates its entries
	 * on the bus.
	 */
	public static final RegistryObject<Codec<? extends BiomeSource>> PLANNER_BIOME_SOURCE =
			BIOME_SOURCE_CODECS.register("planner", () -> PlannerBiomeSource.CODEC);

	public static final RegistryObject<Codec<? extends ChunkGenerator>> PLANNER_CHUNK_GENERATOR =
			CHUNK_GENERATOR_CODECS.register("planner", () -> PlannerChunkGenerator.CODEC);

	public GeneratedMod() {
		IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
		ModWorldgen.register(modBus);
		BIOME_SOURCE_CODECS.register(modBus);
		CHUNK_GENERATOR_CODECS.register(modBus);
	}
}
