/*
 * A three-state filter for entity and structure rules, serialised through CODEC as its lowercase
 * id string. next cycles NONE, BLACKLIST, WHITELIST and back to NONE. allows admits every id under
 * NONE, only absent ids under BLACKLIST and only listed ids under WHITELIST.
 */
package cn.ixvemex.customworldplanner.data;

import com.mojang.serialization.Codec;

import java.util.Collection;

public enum FilterMode {
    NONE("none", "不限制"),
    BLACKLIST("blacklist", "黑名单"),
    WHITELIST("whitelist", "白名单");

    public static final Codec<FilterMode> CODEC = Codec.STRING.xmap(FilterMode::fromId, FilterMode::id);

    private final String id;
    private final String displayName;

    FilterMode(final String id, final String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String id() {
        return this.id;
    }

    public String displayName() {
        return this.displayName;
    }

    public FilterMode next() {
        return switch (this) {
            case NONE -> BLACKLIST;
            case BLACKLIST -> WHITELIST;
            case WHITELIST -> NONE;
        };
    }

    public boolean allows(final String entityId, final Collection<String> configuredEntries) {
        return switch (this) {
            case NONE -> true;
            case BLACKLIST -> !configuredEntries.contains(entityId);
            case WHITELIST -> configuredEntries.contains(entityId);
        };
    }

    /**
     * The id match ignores case, and a null or unknown id falls back to NONE rather than failing,
     * e.g. "WhiteList" gives WHITELIST and "grey" gives NONE.
     */
    public static FilterMode fromId(final String id) {
        if (id != null) {
            for (final FilterMode mode : values()) {
                if (mode.id.equalsIgnoreCase(id)) {
                    return mode;
                }
            }
        }
        return NONE;
    }
}
