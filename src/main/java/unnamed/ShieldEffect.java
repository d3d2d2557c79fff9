package unnamed;

/**
 * The shield drawn around a party unit on the map while the bought shield is on; the map moves
 * it onto its owner every frame.
 */
public class ShieldEffect extends Actor2 {

    /**
     * Null until setOwner is called. The map reads it every frame to place the shield.
     */
    private Avatar owner;

    public void setOwner(Avatar owner) {
        this.owner = owner;
    }

    public Avatar getOwner() {
        return owner;
    }
}
