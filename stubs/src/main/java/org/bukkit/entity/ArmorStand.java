// Stand-in for Bukkit's ArmorStand: an armor stand with its display flags.
package org.bukkit.entity;

public class ArmorStand extends LivingEntity {
    private boolean visible = true, marker, small;

    public ArmorStand() {
        super(EntityType.ARMOR_STAND);
    }

    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public void setMarker(boolean marker) { this.marker = marker; }
    public void setSmall(boolean small) { this.small = small; }
}
