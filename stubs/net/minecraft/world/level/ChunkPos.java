// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.ChunkPos (the real one can't be had here).
package net.minecraft.world.level;

public class ChunkPos {
    public final int f_45578_; // x
    public final int f_45579_; // z

    public ChunkPos(int x, int z) {
        this.f_45578_ = x;
        this.f_45579_ = z;
    }

    public int m_45604_() { return f_45578_ << 4; } // getMinBlockX
    public int m_45605_() { return f_45579_ << 4; } // getMinBlockZ
    public int m_45608_() { return (f_45578_ << 4) + 15; } // getMaxBlockX
    public int m_45609_() { return (f_45579_ << 4) + 15; } // getMaxBlockZ
    public int m_151390_() { return (f_45578_ << 4) + 7; } // getMiddleBlockX
    public int m_151393_() { return (f_45579_ << 4) + 7; } // getMiddleBlockZ

    // toLong
    public long m_45588_() {
        return (f_45578_ & 0xffffffffL) | ((f_45579_ & 0xffffffffL) << 32);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChunkPos p && p.f_45578_ == f_45578_ && p.f_45579_ == f_45579_;
    }

    @Override
    public int hashCode() {
        // Hashes the packed long; the game mixes x and z with its own formula, so hash values
        // differ.
        return Long.hashCode(m_45588_());
    }

    @Override
    public String toString() {
        return "[" + f_45578_ + ", " + f_45579_ + "]";
    }
}
