/*
 * Wraps another biome source and a runtime plan. At each position it uses the biome of the plan's
 * cell when that cell sets one, and otherwise asks the wrapped source. The codec stores both parts
 * under the keys delegate and plan, and the set of possible biomes joins the wrapped source's
 * biomes with those named by plan cells.
 */
package cn.ixvemex.customworldplanner.worldgen;

import cn.ixvemex.customworldplanner.GeneratedMod;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

/** A BiomeSource wrapper that returns planner biomes while delegating everything else. */
public final class PlannerBiomeSource extends BiomeSource {
    public static final Codec<PlannerBiomeSource> CODEC =
            RecordCodecBuilder.create(instance -> instance.group(
                    BiomeSource.f_47888_.fieldOf("delegate").forGetter(PlannerBiomeSource::delegate),
                    RuntimePlan.CODEC.fieldOf("plan").forGetter(PlannerBiomeSource::plan)
            ).apply(instance, PlannerBiomeSource::new));

    private final BiomeSource delegate;
    private final RuntimePlan plan;

    public PlannerBiomeSource(BiomeSource delegate, RuntimePlan plan) {
        this.delegate = delegate;
        this.plan = plan;
    }

    @Override
    protected Codec<? extends BiomeSource> m_5820_() {
        return GeneratedMod.PLANNER_BIOME_SOURCE.get();
    }

    @Override
    protected Stream<Holder<Biome>> m_274359_() {
        // distinct drops a biome that appears in both the delegate's list and a cell.
        return Stream.concat(
                delegate.m_207840_().stream(),
                plan.cells().stream().flatMap(cell -> cell.biome().stream())
        ).distinct();
    }

    @Override
    public Holder<Biome> m_203407_(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        // Shifting by 2 turns quart coordinates into block coordinates, e.g. quartX 3 becomes
        // block 12 and -1 becomes -4. quartY is not used, so a cell applies to its whole column.
        RuntimePlan.RuntimeCell cell = plan.biomeCellAtBlock(quartX << 2, quartZ << 2);
        return cell == null
                ? delegate.m_203407_(quartX, quartY, quartZ, sampler)
                : cell.biome().orElseGet(() -> delegate.m_203407_(quartX, quartY, quartZ, sampler));
    }

    public BiomeSource delegate() {
        return delegate;
    }

    public RuntimePlan plan() {
        return plan;
    }
}
