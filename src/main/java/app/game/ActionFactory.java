package app.game;

/*
 * Builds a script action from its type: 0 a delay of `param` ms, 1 a goal report (ActionTrigger,
 * param "level slot"), 2 a Shrine of kind `param` at the target, 3 the scene of a SceneController
 * at the target.
 */
public final class ActionFactory {
    public static Persistable createAction(int type, Point target, String param) {
        switch (type) {
            case 0:
                return new DelayAction(Integer.parseInt(param.trim()));
            case 1: {
                int space = param.indexOf(' ');
                return new ActionTrigger(Integer.parseInt(param.substring(0, space)),
                        Integer.parseInt(param.substring(space + 1).trim()));
            }
            case 2:
                return new Shrine(target, param);
            case 3:
                return new SceneController(target);
            default:
                throw new IllegalArgumentException("ActionFactory.createAction(...): cannot create action with invalid type " + type + " .");
        }
    }
}
