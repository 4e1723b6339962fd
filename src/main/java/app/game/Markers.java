package app.game;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.HG;

/*
 * Builds the scripts of the level being loaded from its script file /s<level>, a UTF-8 text beside
 * the level file /l<level>, and the named markers of the level file. One entry a line, fields
 * split by '|', markers named by the level file; lines starting with '#' are comments:
 *   goal <type>                                  HG.goalType (0: every actor on the exit)
 *   script <name>|<target marker>|<repeatable 0/1>
 *   if <condition type>|<param>                  a condition of the script above (ConditionFactory)
 *   do <action type>|<marker>|<param>            an action of the script above (ActionFactory)
 * A script a ScriptCondition names must come before it. A level without a script file has none.
 */
public final class Markers {
    public static void apply(Hashtable markers) {
        Vector lines = read("/s" + HG.levelId);
        Script script = null;
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            int space = line.indexOf(' ');
            if (line.length() == 0 || line.charAt(0) == '#' || space < 0) {
                continue;
            }
            String word = line.substring(0, space);
            String[] f = fields(line.substring(space + 1));
            if (word.equals("goal")) {
                HG.goalType = Integer.parseInt(f[0]);
            } else if (word.equals("script")) {
                script = new Script(f[0], (Point) markers.get(f[1]), f[2].equals("1"));
                HG.level.add(script);
            } else if (word.equals("if")) {
                script.addCondition(Integer.parseInt(f[0]), f[1]);
            } else if (word.equals("do")) {
                script.addAction(Integer.parseInt(f[0]), (Point) markers.get(f[1]), f[2]);
            }
        }
    }

    private static String[] fields(String s) {
        Vector v = new Vector();
        int start = 0;
        for (int bar = s.indexOf('|'); bar >= 0; bar = s.indexOf('|', start)) {
            v.addElement(s.substring(start, bar));
            start = bar + 1;
        }
        v.addElement(s.substring(start));
        String[] f = new String[Math.max(3, v.size())];
        for (int i = 0; i < f.length; i++) {
            f[i] = i < v.size() ? ((String) v.elementAt(i)).trim() : "";
        }
        return f;
    }

    private static Vector read(String name) {
        Vector lines = new Vector();
        InputStream in = Markers.class.getResourceAsStream(name);
        if (in == null) {
            return lines;
        }
        try {
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            StringBuffer line = new StringBuffer();
            for (int c = reader.read(); ; c = reader.read()) {
                if (c == -1 || c == '\n') {
                    lines.addElement(line.toString().trim());
                    line.setLength(0);
                    if (c == -1) {
                        break;
                    }
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            reader.close();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        return lines;
    }
}
