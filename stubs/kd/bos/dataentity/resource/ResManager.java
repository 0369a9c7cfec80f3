// Stand-in for the platform's resource manager: the given text is used as it stands.
package kd.bos.dataentity.resource;

public class ResManager {

    /** Replaces %1, %2, ... with the args; from the last down, so that %1 does not take %10. */
    public static String loadResFormat(String text, String resId, String project, Object... args) {
        for (int i = args.length; i > 0; i--) {
            text = text.replace("%" + i, String.valueOf(args[i - 1]));
        }
        return text;
    }
}
