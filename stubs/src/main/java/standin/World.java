/*
 * The stand-in client's fixed world (not the game's): an ocean whose water fills y 0 to 62 over a
 * stone floor, with air above. A stone island stands in it from y 56 to 70 over x 40..55, z -8..7,
 * so the water under it is covered by a solid roof.
 */
package standin;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;

final class World {
    static final BlockGetter TERRAIN = pos -> {
        int x = pos.getX(), y = pos.getY(), z = pos.getZ();
        if (y < 0) return BlockState.STONE;
        if (x >= 40 && x <= 55 && z >= -8 && z <= 7 && y >= 56 && y <= 70) return BlockState.STONE;
        return y <= 62 ? BlockState.WATER : BlockState.AIR;
    };
    private static final Holder<Biome> OCEAN = Holder.direct(new Biome("minecraft:ocean"), BiomeTags.IS_OCEAN);

    private World() {}

    /** The Nether and the End have no sky light, as in the game. */
    static ClientLevel level(String dimension, int chunkRadius) {
        boolean skyLight = !dimension.equals("minecraft:the_nether") && !dimension.equals("minecraft:the_end");
        return new ClientLevel(Level.key(dimension), new DimensionType(skyLight), TERRAIN, OCEAN, chunkRadius);
    }
}
