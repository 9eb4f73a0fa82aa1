// Stand-in for Forge 47's net.minecraftforge.common.MinecraftForge (the real one can't be had here).
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.IEventBus;

public final class MinecraftForge {
    /** The Forge bus: game events such as screen events. */
    public static final IEventBus EVENT_BUS = IEventBus.create();

    private MinecraftForge() {
    }
}
