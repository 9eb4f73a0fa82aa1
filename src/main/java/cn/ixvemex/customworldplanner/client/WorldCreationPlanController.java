/*
 * Switches the world-creation generator between a planner-wrapped form and the plain noise
 * generator. apply and clear each pass the UI state a callback that receives the registry access
 * and the current dimensions and returns replacement dimensions. appliedGenerator inspects the
 * current generator, and appliedProfileId and buttonLabel read the plan that generator carries.
 */
package cn.ixvemex.customworldplanner.client;

import cn.ixvemex.customworldplanner.data.PlanProfile;
import cn.ixvemex.customworldplanner.worldgen.PlannerBiomeSource;
import cn.ixvemex.customworldplanner.worldgen.PlannerChunkGenerator;
import cn.ixvemex.customworldplanner.worldgen.RuntimePlan;

import java.util.Optional;

import net.minecraft.client.gui.screens.worldselection.WorldCreationUiState;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.WorldDimensions;

public final class WorldCreationPlanController {

	private WorldCreationPlanController() {
	}

	public static boolean apply(WorldCreationUiState state, PlanProfile profile) {
		// A one-element array is used because the lambda may only capture effectively final
		// locals. The callback sets it to report whether a replacement generator was built.
		boolean[] applied = {false};
		state.m_267717_((RegistryAccess.Frozen registryAccess, WorldDimensions dimensions) -> {
			ChunkGenerator generator = dimensions.m_246737_();
			BiomeSource baseBiomeSource;
			Holder<NoiseGeneratorSettings> noiseSettings;
			// Applying over an existing planner generator first unwraps its delegate biome source,
			// so a new plan replaces the old one instead of nesting inside it.
			if (generator instanceof PlannerChunkGenerator planner) {
				baseBiomeSource = planner.plannerBiomeSource().delegate();
				noiseSettings = planner.m_224341_();
			} else if (generator instanceof NoiseBasedChunkGenerator noise) {
				baseBiomeSource = noise.m_62218_();
				noiseSettings = noise.m_224341_();
			} else {
				// Any other generator type is kept unchanged, applied stays false, and the screen
				// reports that the plan could not be applied.
				return dimensions;
			}

			Registry<Biome> biomeRegistry = registryAccess.m_175515_(Registries.f_256952_);
			RuntimePlan runtimePlan = RuntimePlan.fromProfile(profile, biomeRegistry);
			PlannerBiomeSource plannerBiomeSource = new PlannerBiomeSource(baseBiomeSource, runtimePlan);
			applied[0] = true;
			return dimensions.m_246747_(registryAccess, new PlannerChunkGenerator(plannerBiomeSource, noiseSettings));
		});
		return applied[0];
	}

	public static boolean clear(WorldCreationUiState state) {
		boolean[] cleared = {false};
		state.m_267717_((RegistryAccess.Frozen registryAccess, WorldDimensions dimensions) -> {
			ChunkGenerator generator = dimensions.m_246737_();
			// Only a planner generator is rebuilt, into a NoiseBasedChunkGenerator from its
			// delegate biome source and the same noise settings. Any other generator is returned
			// as is, and clear reports false.
			if (!(generator instanceof PlannerChunkGenerator planner)) {
				return dimensions;
			}
			cleared[0] = true;
			NoiseBasedChunkGenerator restored = new NoiseBasedChunkGenerator(
					planner.plannerBiomeSource().delegate(),
					planner.m_224341_());
			return dimensions.m_246747_(registryAccess, restored);
		});
		return cleared[0];
	}

	public static Optional<PlannerChunkGenerator> appliedGenerator(WorldCreationUiState state) {
		ChunkGenerator generator = state.m_267573_().f_243796_().m_246737_();
		return generator instanceof PlannerChunkGenerator planner ? Optional.of(planner) : Optional.empty();
	}

	public static Optional<String> appliedProfileId(WorldCreationUiState state) {
		return appliedGenerator(state).map(generator -> generator.plan().profileId());
	}

	public static String buttonLabel(WorldCreationUiState state) {
		return appliedGenerator(state)
				.map(generator -> "规划：" + abbreviate(generator.plan().name(), 16))
				.orElse("自定义世界规划器");
	}

	/**
	 * The result keeps at most limit characters, counting the ellipsis. For example, a
	 * 20-character name with limit 16 becomes its first 15 characters plus "…".
	 */
	private static String abbreviate(String value, int limit) {
		if (value.length() <= limit) {
			return value;
		}
		return value.substring(0, Math.max(1, limit - 1)) + "…";
	}
}
