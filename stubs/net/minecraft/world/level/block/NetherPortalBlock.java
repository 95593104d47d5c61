// Stand-in for Minecraft's NetherPortalBlock: a see-through block whose state holds the portal's axis.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Property;

public class NetherPortalBlock extends Block {
    public static final Property<Direction.Axis> AXIS = new Property<>("axis");

    public NetherPortalBlock(String name) {
        super(name, false);
        defaultState = defaultState.setValue(AXIS, Direction.Axis.X);
    }
}
