package app.game;

public final class ScriptCondition implements Condition {

    private final Script script;

    public ScriptCondition(String name) {
        this.script = Script.find(name);
        if (script == null) {
            throw new RuntimeException();
        }
    }

    public final boolean isSatisfied(Point pt) {
        return script.isDone();
    }
}
