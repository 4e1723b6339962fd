/*
 * Turns a numeric condition type into a new Condition2. Type 1 parses param as a quorum count, and
 * type 5 passes param to a script condition. Any other type outside 3 to 6 throws
 * IllegalArgumentException naming the type.
 */
package app.game;

public final class ConditionFactory {
    public static Condition2 create(int type, String param) {
        switch (type) {
            case 3:
                return new Condition();
            case 1:
                int count;
                try {
                    // A param that is not an integer, or is null, gives count 0 instead of
                    // failing, so "abc" yields Quorum(0).
                    count = Integer.parseInt(param);
                } catch (NumberFormatException e) {
                    count = 0;
                }
                return new Quorum(count);
            case 5:
                return new ScriptCondition(param);
            case 4:
                return new EmptyCondition();
            case 6:
                return new TimerCondition();
            default:
                throw new IllegalArgumentException(
                    new StringBuffer()
                        .append("ConditionFactory.create(...): cannot create condition with invalid type ")
                        .append(type)
                        .append(" .")
                        .toString());
        }
    }
}
