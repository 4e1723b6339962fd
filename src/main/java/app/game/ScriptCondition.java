/*
 * ScriptCondition holds once the named script reports it is done; the constructor throws
 * RuntimeException when no script has that name.
 */
package app.game;

public final class ScriptCondition implements Condition2 {

    private final Script script;

    public ScriptCondition(String name) {
        this.script = Script.findByName(name);
        if (script == null) {
            throw new RuntimeException();
        }
    }

    public final boolean test(Point pt) {
        return script.isDone();
    }
}
