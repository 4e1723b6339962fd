/*
 * A menu Widget tied to a slot through HG.setSlot and HG.slotValue; it counts as on when the slot
 * holds onValue. Switches in group 0 toggle between onValue and 0. Switches in any other group act
 * as radio buttons, and selecting one that is already on changes nothing.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Switch extends Widget {

    private byte slot;
    private byte group;
    private byte onValue;

    public Switch(int sprite, byte slot, byte group, byte onValue) {
        super(sprite, (byte) 0);
        this.slot = slot;
        this.group = group;
        this.onValue = onValue;
    }

    private boolean isOn() {
        return HG.slotValue(slot) == onValue;
    }

    public final boolean onSelect() {
        int i;
        Switch sw;

        if (group == 0) {
            HG.setSlot(slot, isOn() ? 0 : onValue);
        } else {
            if (!isOn()) {
                HG.setSlot(slot, onValue);
                // Turn off the other switches of the same group
                for (i = world.count; --i >= 0; ) {
                    if (!(world.itemAt(i) instanceof Switch)) {
                        continue;
                    }
                    sw = (Switch) world.itemAt(i);
                    if (sw.group == group && sw.slot != slot) {
                        HG.setSlot(sw.slot, 0);
                    }
                }
            }
        }
        return true;
    }

    public final void paint(Graphics g) {
        int w;

        w = Util.spriteWidth(17);
        this.paintFrame(g);
        Util.drawSprite(g, Screen.x + 5 + w / 2, Screen.y + depth / 2, 17,
                isOn() ? 1 : 0, 3);
        // Screen.x and Screen.width are narrowed so that paintContent draws to the right of the
        // box, with the same margin trimmed on the right side.
        Screen.x += w + 5;
        Screen.width -= (w + 5) * 2;
        this.paintContent(g);
    }
}
