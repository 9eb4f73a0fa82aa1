// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings (the real one can't be had here).
package net.minecraft.world.level.levelgen.structure.templatesystem;

// Placement settings of a template; the plain default (no rotation, no mirror) is all there is here.
public class StructurePlaceSettings {
}
