// Stand-in for Minecraft 1.7.10: the player's game options; here the language.
package net.minecraft.client.settings;

public class GameSettings {
    /** The language code, as "en_US". */
    public String field_74363_ab = "en_US";
}
