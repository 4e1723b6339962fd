/*
 * Base for screen elements that belong to a Screen through world. Subclasses override update,
 * onKey, isBlocking and paint; the defaults do nothing, report no key handled and report no
 * blocking.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public abstract class Component
{
    public boolean visible;
    public boolean enabled;
    public int depth;
    public Screen world;

    protected Component()
    {
        this.visible = false;
        this.enabled = true;
        this.depth = 0;
    }

    public void update()
    {
    }

    public final boolean isActive()
    {
        Screen screen = world;
        // Active means being the very same object as the screen's current component, so world must
        // be set first.
        if(this == screen.current())
        {
            return true;
        }
        return false;
    }

    public boolean onKey(int keycode, boolean pressed)
    {
        return false;
    }

    public boolean isBlocking()
    {
        return false;
    }

    public void paint(Graphics g)
    {
    }
}
