// Stand-in for Forge 47's net.minecraftforge.eventbus.api.Event (the real one can't be had here).
package net.minecraftforge.eventbus.api;

public class Event {
}
