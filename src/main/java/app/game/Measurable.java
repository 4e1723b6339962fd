/*
 * Declares step count, edge and depth getters plus flag, index, reset and activity hooks.
 */
package app.game;

public interface Measurable {
    int getSteps();

    int getLeft();

    int getTop();

    int getRight();

    int getBottom();

    int getDepth();

    void setFlag(int flag, boolean state);

    void setIndex(int index);

    void reset();

    boolean isActive();
}
